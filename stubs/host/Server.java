package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import javax.sql.DataSource;

/**
 * Stands in for the JBoss 4 host: the server's main class. It boots the container with the JMS
 * broker, loads sql/schema.sql and sql/seed.sql into a database without tables, starts the
 * services of jboss-service.xml and the web server, fires the start phases of host.properties
 * (host.phases, static methods without arguments, in order) and keeps running; on shutdown it
 * stops the services.
 */
public class Server {

	private static boolean started = false;
	private static boolean webStarted = false;

	public static void main(String[] args) throws Exception {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			log("Shutting down");
			Web.stop();
			Services.stop();
			Container.shutdown();
		}, "host-shutdown"));
		try {
			start(true);
		} catch (Exception e) {
			log("Server start failed: " + e);
			e.printStackTrace();
			System.exit(1);
		}
		Web.join();
	}

	/**
	 * Boots the container with the JMS broker, loads the schema into an empty database, starts the
	 * services and, if asked, the web server, then fires the start phases; once in a JVM.
	 */
	public static synchronized void start(boolean web) throws Exception {
		if (web && !webStarted) {
			webStarted = true;
			if (started)
				Web.start();
		}
		if (started)
			return;
		started = true;
		Container.boot(true);
		loadSchema((DataSource) Container.lookup("java:comp/env/jdbc/RoiMySql"));
		Services.start();
		if (web)
			Web.start();
		String[] phases = Container.setting("host.phases").split("\\s*,\\s*");
		for (int i = 0; i < phases.length; i++) {
			int dot = phases[i].lastIndexOf('.');
			try {
				Class.forName(phases[i].substring(0, dot)).getMethod(phases[i].substring(dot + 1)).invoke(null);
				log("Start phase " + phases[i] + " fired");
			} catch (Throwable t) {
				log("Start phase " + phases[i] + " failed: " + t);
				t.printStackTrace();
			}
		}
		log("Server started");
	}

	static void log(String message) {
		System.err.println(new Date() + " [host] " + message);
	}

	/**
	 * Runs the schema and the seed data, statements separated by ';' at line ends, when the
	 * database has no tables.
	 */
	private static void loadSchema(DataSource ds) throws Exception {
		try (Connection conn = ds.getConnection()) {
			try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, "%", new String[] { "TABLE" })) {
				if (rs.next())
					return;
			}
			String[] resources = { "sql/schema.sql", "sql/seed.sql" };
			for (int i = 0; i < resources.length; i++) {
				InputStream in = Server.class.getClassLoader().getResourceAsStream(resources[i]);
				if (in == null)
					throw new IllegalStateException(resources[i] + " not on the classpath");
				int count = 0;
				try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
						Statement st = conn.createStatement()) {
					StringBuilder sql = new StringBuilder();
					for (String line = r.readLine(); line != null; line = r.readLine()) {
						if (line.trim().startsWith("--"))
							continue;
						sql.append(line).append('\n');
						if (line.trim().endsWith(";")) {
							String statement = sql.toString().trim();
							st.execute(statement.substring(0, statement.length() - 1));
							sql.setLength(0);
							count++;
						}
					}
					if (sql.toString().trim().length() > 0) {
						st.execute(sql.toString());
						count++;
					}
				}
				log("Loaded " + resources[i] + ": " + count + " statements");
			}
		}
	}
}
