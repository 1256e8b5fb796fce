package net.mcreator.vampire;

import standin.Host;

final class Game {
	private static Host host;

	static synchronized Host host() throws Exception {
		if (host == null) {
			host = Host.start();
		}
		return host;
	}
}
