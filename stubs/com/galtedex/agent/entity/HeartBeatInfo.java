// Stand-in for com.galtedex.agent.entity.HeartBeatInfo of the data-collection agent SDK (not
// available): the state a page reports in the agent's heartbeat.
package com.galtedex.agent.entity;

public class HeartBeatInfo {
	public String statusCode;
	public String statusName;
	public String playUrl;
	public String netSpeed;
	public String className;
	public String packageName;
}
