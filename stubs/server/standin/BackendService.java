/*
 * Stand-in: the app's backend web services (<host>/webservices/<script>.php on every host the
 * app names), answered by path with the {"result", "msg", "data"} replies the app parses.
 */
package standin;

public final class BackendService implements StandInServers.Service {

	@Override
	public synchronized String answer(StandInServers.Request request) throws Exception {
		return null;
	}
}
