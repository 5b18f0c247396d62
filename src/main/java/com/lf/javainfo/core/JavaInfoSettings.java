/*
 * Holds the web application's settings and localized texts behind a lazily created shared
 * instance, and regenerates cached HTML summary tables from the database. The constructor, skipped
 * at design time, loads deployment properties, finds the supported locales under the i18n base,
 * reads each locale's webtexts.conf, registers itself as the shared instance and then calls
 * refresh. refresh reloads javainfo.properties from the classpath and rewrites four HTML files
 * under the deployment root, each a de-duplicated table built from one query over JAVAINFOPROPS.
 * getUserText maps a locale, including its synonyms, to the loaded texts and yields "?" on any
 * failure. The config getters return null until a properties load has succeeded.
 */
package com.lf.javainfo.core;

import com.lf.commons.db.DBUtils;
import com.lf.commons.i18n.I18NConfiguration;
import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.commons.lang.DeployProps;
import com.lf.commons.web.WebUtils;
import com.lf.javainfo.resource.ResourceLocator;

import java.beans.Beans;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

public class JavaInfoSettings {

	static {
		try {
			// Loading the JDBC driver class registers it with DriverManager so the URL in
			// getConnection can be resolved; if loading fails, getConnection later throws
			// SQLException, which updateHTMLFiles catches.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		}
		catch(Exception e) {}
	}
	
	/**
	 * Charset used for the bytes of every generated HTML file.
	 */
	private static final String encodingHTML				= "ISO-8859-1";

	private static JavaInfoSettings sharedInstance			= null;

	/**
	 * Filled by loadProperties; Properties.load adds to existing keys without clearing, so a key
	 * dropped from the file keeps its old value across refreshes.
	 */
	private Properties config 								= new Properties();
	
	private Locale logLocale								= null;
	
	private Date start										= null;
	
	/**
	 * Set at the start of each refresh and printed in the footer of every generated table.
	 */
	private Date refresh									= null;
	
	private DeployProps version								= null;
	
	private String i18nBase									= null;

	private Vector<Locale> localesWithSynonyms 				= null;
	
	private Vector<Locale> localesWithoutSynonyms 			= null;

	@SuppressWarnings("rawtypes")
	private Hashtable<Locale, I18NConfiguration> i18nTexts	= null;

	@SuppressWarnings("unchecked")
	@Localize({@Localize.Variable(name = "MSG_NO_PROPS_ERROR", value = "Web service properties could not be loaded!"),
			@Localize.Variable(name = "MSG_UNEXPECTED_ERROR", value = "Unexpected error while refreshing!")})
	public JavaInfoSettings() {
		// At design time every field except config stays null and no refresh runs.
		if (!Beans.isDesignTime()) {
			this.logLocale = new Locale("eng", "US");
			this.start = new Date();
			version = new DeployProps(ResourceLocator.class.getResourceAsStream("deploy.properties"));
			try {
				this.i18nBase = "com.lf.javainfo.core.i18n";
				this.localesWithSynonyms = I18NUtils.getSupportedLocales(this.i18nBase, this, true);
				this.localesWithoutSynonyms = I18NUtils.getSupportedLocales(this.i18nBase, this, false);
				this.i18nTexts = new Hashtable<Locale, I18NConfiguration>(1);
				I18NConfiguration i18nconfig = null;
				FileObject path = null;
				InputStream stream = null;
				String target = "webtexts.conf";
				for (Locale locale : this.localesWithoutSynonyms) {
					i18nconfig = new I18NConfiguration();
					try {
						path = I18NUtils.getLocalizationVFS(this.i18nBase, locale, this);
						stream = path.getChild(target).getContent().getInputStream();
						i18nconfig.read(stream);
						stream.close();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// A locale whose file could not be read still gets an empty configuration, so
					// lookups for it find an entry instead of null.
					this.i18nTexts.put(locale, i18nconfig);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// refresh reads its messages through getSharedInstance, which must not build yet
			// another instance while this one is still being built.
			if (sharedInstance == null) sharedInstance = this;
			// The message returned by this first refresh is discarded; failures show only as
			// printed stack traces.
			this.refresh(this.logLocale);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		// Each container is checked for null because a design-time instance never creates them.
		if (this.config != null) {
			this.config.clear();
		}
		if (this.i18nTexts != null) {
			this.i18nTexts.clear();
		}
		if (this.localesWithSynonyms != null) {
			this.localesWithSynonyms.removeAllElements();
		}
		if (this.localesWithoutSynonyms != null) {
			this.localesWithoutSynonyms.removeAllElements();
		}
	}
	
	@SuppressWarnings("deprecation")
	public synchronized String refresh(Locale locale) {
		String result = null;
		this.refresh = new Date();
		try {
			// A failed load does not stop the HTML update, which then works with whatever config
			// an earlier load left; result stays null on success.
			if (!this.loadProperties()) {
				result = getUserText(JavaInfoSettings.class, "MSG_NO_PROPS_ERROR", locale);
			}
			this.updateHTMLFiles();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = getUserText(JavaInfoSettings.class, "MSG_UNEXPECTED_ERROR", locale);
		}
		return result;
	}
	
	private void updateHTMLFiles() {
		Connection conn = null;
		try {
			// Without a connection no file is rewritten and the previous cached files remain.
			conn = getConnection();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (conn != null) {
			// Each query takes one row per JPREF that has a java.version property and pulls three
			// other properties of that same JPREF through correlated subqueries; the order by
			// clause sets the table's row order.
			String sql = "select JPREF, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.version' and JPREF=main.JPREF) as java_version, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.vendor' and JPREF=main.JPREF) as java_vendor, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.class.version' and JPREF=main.JPREF) as java_class_version from JAVAINFOPROPS as main where JPPROPERTY='java.version' order by java_version, java_vendor, java_class_version";
			// The empty first name stands for the JPREF column, which is left out of the output,
			// so colnames[i] matches result column i+1: "java.version" reads column 2.
			this.createHTML(sql, conn, new String[] {"", "java.version", "java.vendor", "java.class.version"}, "java_version.html");
			sql = "select JPREF, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.vendor' and JPREF=main.JPREF) as java_vendor, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.version' and JPREF=main.JPREF) as java_version, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='java.class.version' and JPREF=main.JPREF) as java_class_version from JAVAINFOPROPS as main where JPPROPERTY='java.version' order by java_vendor, java_version, java_class_version";
			this.createHTML(sql, conn, new String[] {"", "java.vendor", "java.version", "java.class.version"}, "java_vendor.html");
			sql = "select JPREF, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.name' and JPREF=main.JPREF) as os_name, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.version' and JPREF=main.JPREF) as os_version, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.arch' and JPREF=main.JPREF) as os_arch from JAVAINFOPROPS as main where JPPROPERTY='java.version' order by os_name, os_version, os_arch";
			this.createHTML(sql, conn, new String[] {"", "os.name", "os.version", "os.arch"}, "os_name.html");
			sql = "select JPREF, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.arch' and JPREF=main.JPREF) as os_arch, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.name' and JPREF=main.JPREF) as os_name, (select JPVALUE from JAVAINFOPROPS where JPPROPERTY='os.version' and JPREF=main.JPREF) as os_version from JAVAINFOPROPS as main where JPPROPERTY='java.version' order by os_arch, os_name, os_version";
			this.createHTML(sql, conn, new String[] {"", "os.arch", "os.name", "os.version"}, "os_arch.html");
			// One connection serves all four files and is closed after the last one.
			DBUtils.closeConnection(conn);
		}
	}
	
	private void createHTML(String sql, Connection conn, String[] colnames, String filename) {
		Statement stmt = null;
		ResultSet rs = null;
		FileOutputStream fostream = null;
		// Keyed by the whole row's HTML, so uploads with identical values in the three shown
		// columns produce one table row.
		Hashtable<String, String> cache = new Hashtable<String, String>(0);
		try {
			StringBuilder builder = new StringBuilder(0);
			builder.append("<table border='0' class='contenttable'>");
			builder.append("<tr>");
			for (int i = 0; i < colnames.length; i++) {
				if (colnames[i].length() != 0) {
					builder.append("<th align='left'>"+colnames[i]+"</th>");
				}
			}
			builder.append("</tr>");
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String line = "<tr>";
				for (int i = 0; i < colnames.length; i++) {
					if (colnames[i].length() != 0) {
						// String.valueOf turns an SQL NULL from a missing property into the text
						// "null".
						line += "<td align='left'>"+escapeHTML(String.valueOf(rs.getObject(i+1)))+"</td>";
					}
				}
				line += "</tr>";
				if (!cache.containsKey(line)) {
					builder.append(line);
					cache.put(line, line);
				}
			}
			builder.append("</table>");
			builder.append("<p><i>Last update:&nbsp;&nbsp;"+this.refresh+"</i></p>");
			String path = this.getDeploymentRoot()+"/javainfo/cache/";
			File directory = new File(path);
			// mkdir creates only the last directory level, so the javainfo folder under the root
			// must already exist.
			if (!directory.exists()) directory.mkdir();
			File target = new File(path+filename);
			fostream = new FileOutputStream(target);
			// String.getBytes replaces characters that ISO-8859-1 cannot encode with '?'.
			fostream.write(builder.toString().getBytes(encodingHTML));
			fostream.flush();
			fostream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			DBUtils.closeStatement(stmt);
			DBUtils.closeRS(rs);
			try {
				fostream.close();
			}
			catch (Exception e) {}
			cache.clear();
		}
	}

	// Stored values are written into a web page, so markup characters are escaped.
	public static String escapeHTML(String text) {
		// "&" is replaced first so the ampersands of the entities added afterwards are not escaped
		// again; "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * A connection to the database that holds the uploads.
	 */
	public static Connection getConnection() throws SQLException {
		// Opens a new connection on each call; the caller must close it.
		return DriverManager.getConnection("jdbc:mysql://localhost/infodb?user=javainfo&password=CHANGE_ME");
	}

	public String getDeploymentRoot() {
		return this.config.getProperty("WEB_DEPLOYMENT_ROOT");
	}

	public String getDeploymentDescriptor() {
		return this.config.getProperty("WEB_DEPLOYMENT_DESCRIPTOR");
	}

	public String getXMLEncoding() {
		return this.config.getProperty("WEB_XML_ENCODING");
	}

	public String getLogDateFormat() {
		return this.config.getProperty("WEB_LOG_DATE_FORMAT");
	}

	public String getLogPrefix() {
		return this.config.getProperty("WEB_LOG_PREFIX");
	}

	public String getBaseURL() {
		return this.config.getProperty("WEB_BASE_URL");
	}
	
	public DeployProps getVersion() {
		return this.version;
	}

	/**
	 * Walks up from the descriptor's parent and keeps the name of the last directory seen before
	 * the deployment root, i.e. the root's direct child. For root /web and descriptor
	 * /web/app/sub/x.xml the result is "app". A descriptor directly inside the root gives null,
	 * and so does a null root, since new File(null) throws and the catch returns null.
	 */
	public String extractPath(File descriptor) {
		String result = null;
		try {
			File parent = descriptor.getParentFile();
			while (parent != null && !parent.equals(new File(this.getDeploymentRoot()))) {
				result = parent.getName();
				parent = parent.getParentFile();
			}
		}
		catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	public synchronized static JavaInfoSettings getSharedInstance() {
		// The first call pays for the whole construction, including the database refresh, while
		// holding the class lock.
		if (sharedInstance == null) sharedInstance = new JavaInfoSettings();
		return sharedInstance;
	}
	
	public Locale getLogLocale() {
		return this.logLocale;
	}
	
	public static void log(String msg) {
		JavaInfoSettings settings = getSharedInstance();
		String format = settings.getLogDateFormat();
		String prefix = settings.getLogPrefix();
		// The message gets "\r\n" and println then adds another line break.
		String s = new SimpleDateFormat(format).format(new Date())+" "+prefix+" "+msg+"\r\n";
		System.out.println(s);
	}
	
	public Vector<Locale> getSupportedLocales(boolean synonyms) {
		// Null when the instance was built at design time or locale discovery failed.
		return synonyms ? this.localesWithSynonyms : this.localesWithoutSynonyms;
	}

	public String getI18NBase() {
		return this.i18nBase;
	}

	public I18NConfiguration getI18NTexts(Locale locale) {
		Vector<Locale> synonyms = null;
		// Only locales known with synonyms are accepted; any other locale throws
		// IllegalArgumentException.
		if (!this.localesWithSynonyms.contains(locale))	{
			throw new IllegalArgumentException("Unsupported locale " + locale);
		}
		// A synonym locale is replaced by the primary locale whose synonym list contains it, since
		// i18nTexts is keyed only by primaries; with no match, get returns null.
		if (!this.localesWithoutSynonyms.contains(locale)) {
			Iterator<Locale> iterator = this.localesWithoutSynonyms.iterator();
			Locale next;
			while (iterator.hasNext()) {
				next = iterator.next();
				synonyms = Locale.getLocaleSynonyms(next);
				if (synonyms.contains(locale)) {
					locale = next;
					break;
				}
			}
		}
		return this.i18nTexts.get(locale);
	}

	public static String getUserText(String variable, Locale locale) {
		String s = "?";
		try {
			JavaInfoSettings settings = getSharedInstance();
			// Any failure, such as an unsupported locale, missing texts or a non-String value,
			// leaves the "?" result.
			s = (String) settings.getI18NTexts(locale).getObject(variable, String.class);
		}
		catch(Exception e) {}
		return s;
	}

	public static String getUserText(Class clazz, String variable, Locale locale) {
		String s = "?";
		try {
			// Keys have the form fully qualified class name, colon, variable, matching the names
			// declared in @Localize, e.g.
			// "com.lf.javainfo.core.JavaInfoSettings:MSG_NO_PROPS_ERROR".
			s = getUserText(clazz.getName()+":"+variable, locale);
		}
		catch(Exception e) {}
		return s;
	}
	
	public Date getStartDate() {
		return this.start;
	}
	
	public Date getRefreshDate() {
		return this.refresh;
	}

	private boolean loadProperties() {
		boolean loaded = false;
		try {
			// Looked up at the classpath root; a missing file makes getResource return null, so
			// openStream throws and the method returns false.
			URL target = JavaInfoSettings.class.getResource("/javainfo.properties");
			InputStream istream = target.openStream();
			this.config.load(istream);
			istream.close();
			loaded = true;
		}
		catch (Exception e) {
			// The stack trace is printed only when WebUtils.isTomcatJVM returns true.
			if (WebUtils.isTomcatJVM()) e.printStackTrace();
			loaded = false;
		}
		return loaded;
	}

}
