package com.lanbero.gamesdk.common.beans;

/**
 * The data of a reply that only its meta tells of.
 */
public class ResultData {
}
