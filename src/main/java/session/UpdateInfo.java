/*
 * Immutable holder that fetchUpdateInfo fills from the feed; a feed without sha256 still produces
 * one.
 */
package session;

/** An update that the update feed offers. */
public final class UpdateInfo {
	public final String versionName;
	public final String downloadUrl;
	public final String sha256;

	public UpdateInfo(String versionName, String downloadUrl, String sha256) {
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.sha256 = sha256;
	}
}
