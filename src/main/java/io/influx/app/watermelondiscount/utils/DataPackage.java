/*
 * Empty public class with no fields or methods.
 */
package io.influx.app.watermelondiscount.utils;

public class DataPackage {
}
