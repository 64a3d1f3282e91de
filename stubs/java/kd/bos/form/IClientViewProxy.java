// Stand-in for the platform: the actions that a page sends to the client.
package kd.bos.form;

public interface IClientViewProxy {

	void addAction(String name, Object value);
}
