package com.lf.javainfo.resource;

/**
 * Marks the package that holds the application's resources, so that they are found relative to
 * this class.
 */
public class ResourceLocator {
}
