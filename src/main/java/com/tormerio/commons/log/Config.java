package com.tormerio.commons.log;

/**
 * Adds no members of its own.
 */
public class Config {

}
