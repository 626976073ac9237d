/*
 * Pairs a player name with a UUID; equality and hashing use only the UUID, so a renamed player
 * matches his old entry.
 */
package fr.Galvolio.utils;

import java.util.UUID;

public class Account {

	private String name;
	private UUID uuid;

	public Account(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Account && ((Account) o).uuid.equals(uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

}
