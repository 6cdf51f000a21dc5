package host;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.zaxxer.hikari.HikariDataSource;

/**
 * Stands in for the JBoss 4 host: the in-process EJB container and its JNDI names. The first
 * lookup in a JVM boots it from META-INF/ejb-jar.xml, META-INF/jboss.xml and host.properties; the
 * server (host.Server) boots it first with its JMS broker and message-driven beans.
 */
public class Container {

	private static final Hashtable names = new Hashtable();
	private static Properties settings = null;
	private static HikariDataSource pool = null;
	private static BrokerService broker = null;
	private static Connection mdbConnection = null;
	private static volatile boolean booted = false;

	/**
	 * A setting: a system property of the same name wins over host.properties.
	 */
	public static String setting(String key) {
		return System.getProperty(key, settings().getProperty(key, "")).trim();
	}

	static Enumeration settingNames() {
		return settings().propertyNames();
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = Container.class.getClassLoader().getResourceAsStream("host.properties")) {
				if (in != null)
					settings.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("host.properties: " + e.getMessage(), e);
			}
		}
		return settings;
	}

	public static Object lookup(String name) throws NamingException {
		if (!booted)
			boot(false);
		return find(name);
	}

	static Enumeration names() {
		return names.keys();
	}

	private static Object find(String name) throws NamingException {
		Object o = names.get(name);
		if (o != null)
			return o;
		// Unlike JBoss, whose naming throws NameNotFoundException for a destination that was never
		// deployed, any topic/ or queue/ name yields a new ActiveMQ destination named by the rest
		// of the name, so topic/Alerts gives the topic Alerts.
		if (name.startsWith("topic/"))
			return new ActiveMQTopic(name.substring(6));
		if (name.startsWith("queue/"))
			return new ActiveMQQueue(name.substring(6));
		// Any java:comp/env/jms/ name that was not bound gives a topic named by the rest of the
		// name, where JBoss resolves such names through the references the component declares.
		if (name.startsWith("java:comp/env/jms/"))
			return new ActiveMQTopic(name.substring(18));
		throw new NameNotFoundException(name + " not bound");
	}

	/**
	 * Binds the DataSource, the UserTransaction, the JMS connection factory and the homes of every
	 * bean; in the server it first starts the JMS broker and afterwards the message-driven beans.
	 */
	public static synchronized void boot(boolean server) throws NamingException {
		if (booted)
			return;
		try {
			if (System.getProperty("jboss.server.home.dir") == null)
				System.setProperty("jboss.server.home.dir", new java.io.File(setting("host.server.home")).getAbsolutePath());
			// the installation directory, the server home's parent
			if (System.getProperty("jboss.home.dir") == null)
				System.setProperty("jboss.home.dir", new java.io.File(System.getProperty("jboss.server.home.dir")).getAbsoluteFile().getParent());
			String jmsUrl = setting("host.jms.url");
			if (server) {
				broker = new BrokerService();
				broker.setBrokerName("roi");
				// Messages are kept in memory only, so even those sent with JMS PERSISTENT
				// delivery are lost when the broker stops, though JMS promises that such messages
				// survive a provider failure.
				broker.setPersistent(false);
				broker.setUseJmx(false);
				broker.setUseShutdownHook(false);
				broker.addConnector(jmsUrl);
				broker.start();
				org.jboss.mq.server.JMSDestinationManager.register(broker);
				Server.log("JMS broker listening on " + jmsUrl);
				jmsUrl = "vm://roi?create=false";
			}
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(jmsUrl);
			names.put("java:/ConnectionFactory", factory);
			names.put("java:comp/env/jms/MyTopicConnection", factory);

			HostTransactionManager tm = HostTransactionManager.transactionManager;
			names.put("UserTransaction", tm);
			names.put("java:comp/UserTransaction", tm);
			names.put("java:/TransactionManager", tm);

			HikariDataSource hikari = new HikariDataSource();
			hikari.setPoolName("RoiMySql");
			hikari.setJdbcUrl(setting("host.db.url"));
			hikari.setUsername(setting("host.db.user"));
			hikari.setPassword(setting("host.db.password"));
			hikari.setMaximumPoolSize(Integer.parseInt(setting("host.db.poolSize")));
			// connections are opened as they are needed, so a short program holds few
			hikari.setMinimumIdle(1);
			// the database is reached on first use, so a program can start before it
			hikari.setInitializationFailTimeout(-1);
			names.put("java:comp/env/jdbc/RoiMySql", new HostDataSource(hikari));
			pool = hikari;

			deploy(server);
			booted = true;
		} catch (Exception e) {
			if (pool != null)
				pool.close();
			pool = null;
			if (e instanceof NamingException)
				throw (NamingException) e;
			NamingException ne = new NamingException("host boot failed: " + e);
			ne.setRootCause(e);
			throw ne;
		}
	}

	private static void deploy(boolean server) throws Exception {
		Document ejbJar = read("META-INF/ejb-jar.xml");
		Document jboss = read("META-INF/jboss.xml");
		Hashtable jndiNames = new Hashtable();
		NodeList list = jboss.getElementsByTagName("ejb-name");
		for (int i = 0; i < list.getLength(); i++) {
			Element bean = (Element) list.item(i).getParentNode();
			String ejbName = list.item(i).getTextContent().trim();
			String jndiName = text(bean, bean.getTagName().equals("message-driven") ? "destination-jndi-name" : "jndi-name");
			jndiNames.put(ejbName, jndiName);
		}
		Hashtable notSupported = new Hashtable();
		list = ejbJar.getElementsByTagName("container-transaction");
		for (int i = 0; i < list.getLength(); i++) {
			Element t = (Element) list.item(i);
			// Only NotSupported is read from ejb-jar.xml here, and only entity beans are given it;
			// JBoss also enforces Required, RequiresNew, Mandatory and Never.
			if ("NotSupported".equals(text(t, "trans-attribute")))
				notSupported.put(text(t, "ejb-name"), Boolean.TRUE);
		}

		String[] kinds = { "session", "entity", "message-driven" };
		for (int k = 0; k < kinds.length; k++) {
			list = ejbJar.getElementsByTagName(kinds[k]);
			for (int i = 0; i < list.getLength(); i++) {
				Element bean = (Element) list.item(i);
				String ejbName = text(bean, "ejb-name");
				String jndiName = (String) jndiNames.get(ejbName);
				try {
					ClassLoader loader = Container.class.getClassLoader();
					Class beanClass = Class.forName(text(bean, "ejb-class"), false, loader);
					if (k == 2) {
						if (server)
							deployMessageDriven(ejbName, beanClass, jndiName);
						continue;
					}
					Class homeClass = Class.forName(text(bean, "home"), false, loader);
					Class remoteClass = Class.forName(text(bean, "remote"), false, loader);
					Object home;
					if (k == 0) {
						home = new SessionBeans(ejbName, jndiName, beanClass, homeClass, remoteClass).home;
					} else {
						home = new EntityBeans(ejbName, jndiName, beanClass, homeClass, remoteClass,
								notSupported.containsKey(ejbName)).home;
					}
					names.put(jndiName, home);
				} catch (ClassNotFoundException | NoClassDefFoundError e) {
					Server.log("Bean " + ejbName + " not deployed, class missing: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * One instance of the bean receives the messages of its destination on the session's thread.
	 */
	private static void deployMessageDriven(String ejbName, Class beanClass, String destination) throws Exception {
		// JBoss serves a message-driven bean from a pool of instances that take messages at the
		// same time; here the destination's messages reach this one instance one after another.
		Object bean = beanClass.getDeclaredConstructor().newInstance();
		beanClass.getMethod("setMessageDrivenContext", javax.ejb.MessageDrivenContext.class).invoke(bean,
				new BeanContext(null, null, null));
		beanClass.getMethod("ejbCreate").invoke(bean);
		if (mdbConnection == null) {
			mdbConnection = ((ConnectionFactory) names.get("java:/ConnectionFactory")).createConnection();
			mdbConnection.start();
		}
		Session session = mdbConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		session.createConsumer((javax.jms.Destination) find(destination)).setMessageListener((MessageListener) bean);
		Server.log("Message-driven bean " + ejbName + " listening on " + destination);
	}

	public static synchronized void shutdown() {
		try {
			if (mdbConnection != null)
				mdbConnection.close();
		} catch (Exception e) {
			Server.log("JMS connection close failed: " + e);
		}
		try {
			if (broker != null)
				broker.stop();
		} catch (Exception e) {
			Server.log("JMS broker stop failed: " + e);
		}
		if (pool != null)
			pool.close();
	}

	private static Document read(String resource) throws Exception {
		try (InputStream in = Container.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null)
				throw new IllegalStateException(resource + " not on the classpath");
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	/**
	 * The bean's method for an interface method: the same parameter types, else the first one of
	 * that name whose parameters accept them.
	 */
	static Method method(Class beanClass, String name, Class[] types) throws NoSuchMethodException {
		try {
			return beanClass.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			Method[] methods = beanClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Class[] p = methods[i].getParameterTypes();
				if (!methods[i].getName().equals(name) || p.length != types.length)
					continue;
				int j = 0;
				while (j < p.length && p[j].isAssignableFrom(types[j]))
					j++;
				if (j == p.length)
					return methods[i];
			}
			throw e;
		}
	}

	/**
	 * Calls the bean method; what the bean throws reaches the caller as it was thrown.
	 */
	static Object call(Object bean, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * equals, hashCode and toString of a home or remote proxy.
	 */
	static Object objectMethod(Object proxy, Method m, Object[] args, String name) {
		if (m.getName().equals("equals"))
			return Boolean.valueOf(proxy == args[0]);
		if (m.getName().equals("hashCode"))
			return Integer.valueOf(System.identityHashCode(proxy));
		return name;
	}

	static Object proxy(Class type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}
}
