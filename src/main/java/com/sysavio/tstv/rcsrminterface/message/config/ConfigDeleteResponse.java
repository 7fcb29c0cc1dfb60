/*
 * Answer to a configuration delete, carrying only the inherited RM outcome.
 */
package com.sysavio.tstv.rcsrminterface.message.config;

public class ConfigDeleteResponse extends ConfigResponse {
}
