/*
 * Command adding a parseResponse hook for reading XML replies.
 */
package videochat.mvp;

import org.xmlpull.v1.XmlPullParser;

public abstract class ParsedCommand extends MvpCommand {
	public abstract void parseResponse(String qname, XmlPullParser parser);

}
