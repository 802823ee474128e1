package com.tormerio.commons.log;

/**
 * Adds no members of its own; everything comes from the superclass.
 */
public class Config extends com.tormerio.commons.log.Config {

}
