package com.sysavio.tstv.rcsrminterface.message.config;

/**
 * Deletes one level of the RM's configuration.
 */
public class ConfigDelete extends Config {
}
