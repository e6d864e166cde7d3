/*
 * Stand-in for Google+ People: the answer listing the people visible to the signed-in account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {

	interface LoadPeopleResult extends Result {
		com.google.android.gms.plus.model.people.PersonBuffer getPersonBuffer();
	}

	Person getCurrentPerson(GoogleApiClient client);

	PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);
}
