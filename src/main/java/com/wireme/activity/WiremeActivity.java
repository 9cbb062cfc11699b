package com.wireme.activity;

/**
 * Names the logger that the browse screens share.
 */
public class WiremeActivity {
}
