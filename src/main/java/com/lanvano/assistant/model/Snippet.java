/*
 * Defines an empty main method, so running this class does nothing.
 */
package com.lanvano.assistant.model;

public class Snippet {
	public static void main(String args[]){
	}

}
