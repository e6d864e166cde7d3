/*
 * Pairs a campaign id with its growth hack type; equality and hashing use only the id, ignoring
 * case.
 */
package com.cyveria.android;

import java.util.Locale;

final class GrowthHack{
	protected String campaignId, growthHackType;
	@Override
	public final boolean equals(Object chack) {
		if(this.campaignId.equalsIgnoreCase(((GrowthHack)chack).campaignId))
			return true;
		else
			return false;
	}

	@Override
	public final int hashCode() {
		return campaignId.toLowerCase(Locale.ROOT).hashCode();
	}
}
