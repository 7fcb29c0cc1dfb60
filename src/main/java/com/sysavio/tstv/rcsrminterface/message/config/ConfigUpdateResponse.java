/*
 * Answer to a configuration update, carrying only the inherited RM outcome.
 */
package com.sysavio.tstv.rcsrminterface.message.config;

public class ConfigUpdateResponse extends ConfigResponse {
}
