/*
 * Plain data holder for one backend: its name, two UUID strings, remote ids and hash bytes.
 */
package valdator.roi.ejb.common;

import java.util.List;

public class DetailedBackendInformationBean {

    public String backendName = null;
    public String backendUuid = null;
    public String backendRelationUuid = null;
    public List<String> remoteIds = null;
    public List<byte[]> hashes = null;

}
