// Stand-in for the platform: a log, written to standard error.
package kd.bos.logging;

public class Log {

	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void error(Throwable e) {
		System.err.println("ERROR " + name + ": " + e);
	}
}
