// Stand-in for com.galtedex.agent.entity.EventInfo of the data-collection agent SDK (not
// available): one event (such as an install failure) reported to the agent.
package com.galtedex.agent.entity;

public class EventInfo {
	public String eventCode;
	public String eventName;
	public String netSpeed;
	public String packageName;
	public int eventLast;
}
