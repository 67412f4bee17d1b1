package com.lanbero.gamesdk.common.beans;

/**
 * The user's record in the current environment (channel); the same fields as CombSdkInfo.
 */
public class EnvCombSdkInfo extends CombSdkInfo {
}
