/*
 * Common handle for a device whose video stream can be started and stopped.
 */
package mirilor.itouchviewp2p.idev;

public interface IBaseDev {

	public void startVideo();
	public void stopVideo();
}
