/*
 * Single callback carrying each reply or event's code, type and text.
 */
package app.talvirex;

public interface ControlEventListener {
	void onEvent(ControlConnection conn, int code, String api, String msg);
}
