package lib.common;

/**
 * Receiver of notifications from the engine or from worker threads: either three numbers
 * (command, wparam, lparam) or a reference and a value.
 */
public interface INotify
{
	void OnNotify(long cmd, long wparam, long lparam);
	void OnNotify(Object wparam, Object lparam);
}
