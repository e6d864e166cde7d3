/*
 * Stand-in for Google+ (Play services): the signed-in account is the stand-in account of
 * stubs/data/social-accounts.json ("google"), and the people visible to it are its "people".
 * Loading people needs a connected client.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import standin.accounts.StandInAccount;

/**
 * loadVisible ignores its page token and returns every visible person in one answer, whereas Play
 * services returns the visible people a page at a time and takes the token to fetch the next page.
 */
public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public interface Account {
		String getAccountName(GoogleApiClient client);

		void clearDefaultAccount(GoogleApiClient client);
	}

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return StandInAccount.profile("google").optString("email");
		}

		@Override
		public void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.sAccountChosen = false;
		}
	};

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(StandInAccount.profile("google")) : null;
		}

		@Override
		public PendingResult<LoadPeopleResult> loadVisible(final GoogleApiClient client, String pageToken) {
			final List<Person> people = new ArrayList<Person>();
			JSONArray visible = StandInAccount.profile("google").optJSONArray("people");
			for (int i = 0; visible != null && i < visible.length(); i++)
				people.add(new Person(visible.optJSONObject(i)));
			final Status status = new Status(client.isConnected() ? CommonStatusCodes.SUCCESS
					: CommonStatusCodes.SIGN_IN_REQUIRED);
			return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
				@Override
				public PersonBuffer getPersonBuffer() {
					return new PersonBuffer(people);
				}

				@Override
				public Status getStatus() {
					return status;
				}
			});
		}
	};
}
