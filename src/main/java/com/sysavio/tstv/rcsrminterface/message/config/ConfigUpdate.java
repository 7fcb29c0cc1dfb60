package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Adds or changes the configuration of the RM.
 */
public class ConfigUpdate extends Config {
}
