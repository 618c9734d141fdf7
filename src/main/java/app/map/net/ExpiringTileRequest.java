/*
 * Job that marks NetSession entries to be kept alive, picked by a forced flag, a job id or a job
 * type; writeTo receives the sessions as a Vector.
 */
package app.map.net;

import app.net.NetSession;
import util.Guard;

import java.util.Vector;

class ExpiringTileRequest extends MapRequest
{
	private int idFilter = -1;
	private int typeFilter = -1;
	private boolean forced;
	private boolean markAll;
	
	/**
	 * A session that already has keepAlive set also counts as a match, and a filter left at -1 is
	 * off.
	 */
	private boolean matches(NetSession session)
	{
		if(forced)
			session.keepAlive = true;
		
		if(idFilter != -1 && session.job.getId() == idFilter)
			session.keepAlive = true;
		
		if(typeFilter != -1 && session.job.getType() == typeFilter)
			session.keepAlive = true;
		
		return session.keepAlive;
	}

	@Override
	public void writeTo(Object data, int length, int status)
	{
		if(!Guard.isValid(data))
			return;

		Vector sessions = (Vector) data;

		// Scans from the end. Without force or markAll it stops at the first match, so only
		// the last matching session is marked.
		for(int i = sessions.size() - 1; i >= 0; i--)
		{
			NetSession session = (NetSession) sessions.get(i);

			if(session.job == null || !matches(session))
				continue;
			
			if(!forced && !markAll)
				return;
		}
	}
	
	public void force()
	{
		forced = true;
	}
	
	/**
	 * Both filter setters overwrite markAll, so the last call decides it.
	 */
	public void setIdFilter(int id, boolean markAll)
	{
		idFilter = id;
		this.markAll = markAll;
	}
	
	public void setTypeFilter(int type, boolean markAll)
	{
		typeFilter = type;
		this.markAll = markAll;
	}
}
