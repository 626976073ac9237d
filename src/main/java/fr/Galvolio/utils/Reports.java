/*
 * Holds one report as plain values. Equality and hash use only the id, so two reports with the
 * same id are equal whatever their content. setId changes the hash, so a report must not be
 * renumbered while inside a hash set or map.
 */
package fr.Galvolio.utils;

import java.util.UUID;

public class Reports {

	private int id;
	private UUID uuid;
	private String reporter;
	private String reported;
	private String reason;

	public Reports(int id, UUID uuid, String reporter, String reported, String reason) {
		this.id = id;
		this.uuid = uuid;
		this.reporter = reporter;
		this.reported = reported;
		this.reason = reason;
	}

	public String getReporter() {
		return reporter;
	}

	public String getReported() {
		return reported;
	}

	public String getReason() {
		return reason;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Reports && ((Reports) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

}
