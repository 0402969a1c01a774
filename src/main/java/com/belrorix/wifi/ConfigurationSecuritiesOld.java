package com.belrorix.wifi;

/**
 * For API levels below 8, which this app never runs on: the same rules as V8.
 */
public class ConfigurationSecuritiesOld extends ConfigurationSecuritiesV8 {
}
