package valdator.roi.parser.common;

import java.util.Vector;

/**
 * A &lt;ParseXmlService&gt; tag: the &lt;Servers&gt; (ParseXmlServerBean) and the &lt;Jobs&gt;
 * (each the XML text to parse on every server).
 */
public class ParseXmlServiceObject {

  private Vector servers = new Vector();

  /**
   * Each job is XML text. Jobs are kept in document order, and every job is meant for every server
   * in servers.
   */
  private Vector jobs = new Vector();

  public Vector getServers() {
    return servers;
  }

  public void addServer(ParseXmlServerBean server) {
    servers.addElement(server);
  }

  public Vector getJobs() {
    return jobs;
  }

  public void addJob(String job) {
    jobs.addElement(job);
  }
}
