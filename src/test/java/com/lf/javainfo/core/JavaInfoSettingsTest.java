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
import java.lang.reflect.Constructor;

import org.junit.Test;

/** The settings' rules that the web service rests on. */
public class JavaInfoSettingsTest {

  private final JavaInfoSettings settings = JavaInfoSettings.getSharedInstance();

  @Test
  public void synonymFindsItsPrimarysTexts() {
    Locale german = new Locale("deu", "DE");
    Locale synonym = new Locale("ger", "DE");
    assertEquals("[deu_DE, ger_DE, eng_US]", settings.getSupportedLocales(true).toString());
    assertEquals("[deu_DE, eng_US]", settings.getSupportedLocales(false).toString());
    assertSame(settings.getI18NTexts(german), settings.getI18NTexts(synonym));
    assertEquals("Protokoll", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", synonym));
    assertEquals("Log", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", new Locale("eng", "US")));
    assertEquals("?", JavaInfoSettings.getUserText(IndexServlet.class, "LOG", new Locale("fra", "FR")));
  }

  @Test(expected = IllegalArgumentException.class)
  public void unsupportedLocaleHasNoTexts() {
    settings.getI18NTexts(new Locale("fra", "FR"));
  }

  @Test
  public void everyDeclaredTextIsTranslated() {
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
  public void extractPathNamesTheAppBelowTheRoot() {
    String root = settings.getDeploymentRoot();
    assertEquals("javainfo", settings.extractPath(new File(settings.getDeploymentDescriptor())));
    assertNull(settings.extractPath(new File(root, "web.xml")));
    assertNull(settings.extractPath(new File("web.xml")));
  }
}
