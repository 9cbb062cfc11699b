package com.quavorio.musiclife.airable.bean;

/**
 * Roles object of a speaker data row (AmazonConcurrency); no member of it is read.
 */
public class Roles {
}
