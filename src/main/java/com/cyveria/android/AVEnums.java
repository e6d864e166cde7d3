package com.cyveria.android;

public class AVEnums {

	/**
	 * Whether the user is a premium user or not
	 */
	public static enum Premium {
		Yes, No;
	};

	/**
	 * The growth hack campaign types
	 * 
	 */
	public static enum GH {
		/**
		 * The word of mouth campaign
		 */
		Word_of_Mouth(0);

		/**
		 * The number passed in is not stored, so a constant is identified only by its name.
		 */
		GH(int value) {
		}
	};

}
