/*
 * Tests of JavaInfoSettings that the web service relies on. They cover the supported locales and
 * synonyms, text lookup with its "?" fallback, that every declared text is translated, and
 * refresh's message when javainfo.properties is missing. The last test checks how extractPath
 * names the application from a path below the deployment root.
 */
package com.lf.javainfo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.javainfo.web.responder.JavaInfoResponder;
import com.lf.javainfo.web.servlet.IndexServlet;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;

import org.junit.Test;

/** The settings' rules that the web service rests on. */
public class JavaInfoSettingsTest {

  /**
   * One shared instance is used by every test except the reload test, which builds its own.
   */
  private final JavaInfoSettings settings = JavaInfoSettings.getSharedInstance();

  @Test
  public void synonymFindsItsPrimarysTexts() {
    Locale german = new Locale("deu", "DE");
    Locale synonym = new Locale("ger", "DE");
    // With true, the list also holds the synonym ger_DE right after its primary deu_DE. With false
    // it holds primaries only.
    assertEquals("[deu_DE, ger_DE, eng_US]", settings.getSupportedLocales(true).toString());
    assertEquals("[deu_DE, eng_US]", settings.getSupportedLocales(false).toString());
    // The synonym returns the very same texts object as its primary, not a copy.
    assertSame(settings.getI18NTexts(german), settings.getI18NTexts(synonym));
    assertEquals("Protokoll", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", synonym));
    assertEquals("Log", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", new Locale("eng", "US")));
    // An unsupported locale yields "?" here instead of throwing, unlike getI18NTexts below.
    assertEquals("?", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", new Locale("fra", "FR")));
  }

  @Test(expected = IllegalArgumentException.class)
  public void unsupportedLocaleHasNoTexts() {
    settings.getI18NTexts(new Locale("fra", "FR"));
  }

  @Test
  public void everyDeclaredTextIsTranslated() {
    // Each public constructor of these classes must carry @Localize, or localize is null and the
    // test fails. Each text must match its declared English value and have a German entry.
    for (Class<?> type : new Class<?>[] {JavaInfoSettings.class, IndexServlet.class, JavaInfoResponder.class}) {
      for (Constructor<?> constructor : type.getConstructors()) {
        Localize localize = constructor.getAnnotation(Localize.class);
        for (Localize.Variable variable : localize.value()) {
          assertEquals(variable.value(), JavaInfoSettings.getUserText(type, variable.name(), new Locale("eng", "US")));
          assertNotEquals("?", JavaInfoSettings.getUserText(type, variable.name(), new Locale("deu", "DE")));
        }
      }
    }
  }

  @Test
  public void refreshWithoutPropertiesGivesTheMessage() throws Exception {
    // the service's classes loaded afresh, where javainfo.properties can't be found
    ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only the application's own classes are defined again. Classes such as
        // com.lf.commons.i18n.Locale still come from the parent, so the test's Locale argument
        // fits the reloaded refresh method.
        if (!name.startsWith("com.lf.javainfo.")) return super.loadClass(name, resolve);
        // Holding the class-loading lock and checking findLoadedClass first keeps a name from
        // being defined twice, which defineClass would reject.
        synchronized (getClassLoadingLock(name)) {
          Class<?> type = findLoadedClass(name);
          if (type != null) return type;
          try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            byte[] bytes = in.readAllBytes();
            return defineClass(name, bytes, 0, bytes.length);
          }
          catch (java.io.IOException e) {
            throw new ClassNotFoundException(name, e);
          }
        }
      }

      @Override
      public URL getResource(String name) {
        // Hides only javainfo.properties, so every other resource still resolves through the
        // parent.
        return name.equals("javainfo.properties") ? null : super.getResource(name);
      }
    };
    // The reloaded class has its own static state, so its shared instance is new and must load the
    // properties afresh.
    Class<?> type = loader.loadClass(JavaInfoSettings.class.getName());
    Object shared = type.getMethod("getSharedInstance").invoke(null);
    assertEquals("Web service properties could not be loaded!",
        type.getMethod("refresh", Locale.class).invoke(shared, new Locale("eng", "US")));
  }

  @Test
  public void extractPathNamesTheAppBelowTheRoot() {
    String root = settings.getDeploymentRoot();
    // The deployment descriptor's path below the root yields "javainfo". A web.xml directly in the
    // root, or a relative one, yields null.
    assertEquals("javainfo", settings.extractPath(new File(settings.getDeploymentDescriptor())));
    assertNull(settings.extractPath(new File(root, "web.xml")));
    assertNull(settings.extractPath(new File("web.xml")));
  }
}
