/*
 * Runs one configuration change for an RM inside a Hibernate transaction and gives subclasses the
 * save and delete steps they use. The public process checks the RM, opens a session and begins a
 * transaction, copies parent ids down the pool tree, calls the subclass's process and commits. Any
 * failure rolls back and reaches the caller as an RMException. The update helper saves an RM tree
 * level by level and flushes between levels, while the delete helpers remove child rows before
 * parents through named HibernateHelper updates.
 */
package com.sysavio.message.config;

import com.sysavio.tstv.rcsrminterface.message.config.RMException;
import com.sysavio.tstv.rcsrminterface.model.AdiXmlSite;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.sysavio.tstv.rcsrminterface.model.SystemSetting;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public abstract class ConfigProcessor {
	
	/**
	 * May be null, in which case the settings helpers do nothing.
	 */
	protected Set<SystemSetting> systemSettings;
	
	protected RM rm;
	
	/**
	 * Stays null unless a caller sets it.
	 */
	protected String successMessage = null;
	
	private static final Log log = LogFactory.getLog(ConfigProcessor.class);

	public ConfigProcessor(Set<SystemSetting> systemSettings, RM rm) {
		this.systemSettings = systemSettings;
		this.rm = rm;
	}

	/**
	 * rm must be set, or RMException code 103 is thrown before any session is opened. An
	 * RMException from the subclass is rethrown as is after the rollback. Any other exception is
	 * logged and replaced by code 101 carrying rm's id, so callers only ever see RMException.
	 */
	public void process(HttpServletResponse resp, ReentrantLock connectLock) throws RMException {
		if (rm == null) {
			throw (new RMException(0L, 103,
					RMWebUtil.getMessage("rmNotPresent")));
		}

		Session session = null;

		try {
			

			session = HibernateHelper.getInstance().getSession();
			session.beginTransaction();

			fixObjectAssociations();
			process(session, connectLock);

			session.getTransaction().commit();

		} catch (RMException rex) {
			session.getTransaction().rollback();
			throw rex;
		} catch (Exception exp) {
			session.getTransaction().rollback();
			log.error("Internal System Error", exp);

			throw new RMException(rm.getId(),
					101, RMWebUtil
							.getMessage("internalSystemError"));
		}
	}

	/**
	 * Copies ids down the tree so each child agrees with its parent before the subclass saves or
	 * deletes. For example, an RM with id 7 holding a pool with id 3 leaves that pool with rmId 7,
	 * and each of its RTCs and channels with poolId 3 and rmId 7. Null sets are skipped.
	 */
	private void fixObjectAssociations() {
		if (rm.getPoolSet() != null) {
			for (Pool pool : rm.getPoolSet()) {
				// fix association issues
				pool.setRmId(rm.getId());
				if (pool.getRtcSet() != null) {
					for (RTC rtc : pool.getRtcSet()) {
						rtc.setPoolId(pool.getId());
						rtc.setRmId(pool.getRmId());
					}
				}

				// fix association issues
				if (pool.getChannelSet() != null) {
					for (Channel channel : pool.getChannelSet()) {
						channel.setPoolId(pool.getId());
						channel.setRmId(pool.getRmId());
					}
				}

			}
		}
	}
	
	protected abstract void process(Session session, ReentrantLock connectLock) throws RMException;

	protected void updateSystemSettings(Session session) {
		if (systemSettings != null) {
			for (SystemSetting setting : systemSettings) {
				session.saveOrUpdate(setting);
			}
		}
	}

	protected void deleteSystemSettings(Session session) {
		if (systemSettings == null) {
			return;
		}		

		for (SystemSetting setting : systemSettings) {
			session.delete(setting);
		}
	}

	/**
	 * Each pool must carry non-null RTC and channel sets, because they are iterated without a null
	 * check. The flush after the RM and after each group writes parent rows before their children
	 * are saved.
	 */
	protected void updateRM(Session session, RM rm) {
		session.saveOrUpdate(rm);
		session.flush();

		if (rm.getPoolSet() != null) {
			for (Pool pool : rm.getPoolSet()) {
				session.saveOrUpdate(pool);

				for (RTC rtc : pool.getRtcSet()) {
					session.saveOrUpdate(rtc);
				}
				session.flush();

				for (Channel channel : pool.getChannelSet()) {
					session.saveOrUpdate(channel);

				}
				session.flush();
			}
		}

		if (rm.getAdiXmlSites() != null) {
			for (AdiXmlSite adiXmlSite : rm.getAdiXmlSites()) {
				session.saveOrUpdate(adiXmlSite);
				session.flush();
			}
		}
	}

	/**
	 * Only one branch runs per call, and each emptied collection is also cleared in memory through
	 * its iterator. Repeated calls therefore step down a level at a time, and only a call that
	 * finds both sets empty deletes the RM row.
	 */
	protected void deleteRM(Session session) {
		if (rm == null) {
			return;
		}

		// Delete the pools if there are any, otherwise the ADI XML sites,
		// otherwise the RM itself.
		if (rm.getPoolSet() != null && !rm.getPoolSet().isEmpty()) {
			// delete all pools
			Set<Pool> poolSet = rm.getPoolSet();
			Iterator<Pool> poolIterator = poolSet.iterator();
			while (poolIterator.hasNext()) {
				Pool pool = poolIterator.next();
				deletePool(session, pool);
				poolIterator.remove();
			}
		} else if (rm.getAdiXmlSites() != null && !rm.getAdiXmlSites().isEmpty()) {
			// delete all adiXmlSites
			Set<AdiXmlSite> adiXmlSiteSet = rm.getAdiXmlSites();
			Iterator<AdiXmlSite> adiXmlSiteIterator = adiXmlSiteSet.iterator();
			while (adiXmlSiteIterator.hasNext()) {
				AdiXmlSite adiXmlSite = adiXmlSiteIterator.next();
				// ADI XML sites are deleted by id through HibernateHelper rather than through the
				// session argument.
				HibernateHelper.getInstance().delete(AdiXmlSite.class, adiXmlSite.getAdiXmlSiteId());
				adiXmlSiteIterator.remove();
			}
		} else {
			// final delete
			deleteRmCompletely(session, rm.getId());
		}
	}
	
	/**
	 * Runs the named bulk updates for every table keyed by rmId and deletes the RM row by id last,
	 * so dependent rows are gone before their RM.
	 */
	protected void deleteRmCompletely(Session session, long rmId) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("rmId", rmId);
		HibernateHelper.getInstance().executeUpdate("RTIProvisionDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("RTCRecordingDeleteByRMId", args);
		HibernateHelper.getInstance().executeUpdate("TrialUseFieldsDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("RecordingDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("RTCConfigDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("ChannelConfigDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("PoolConfigDeleteByRM", args);
		HibernateHelper.getInstance().executeUpdate("AdiXmlSiteConfigDeleteByRM", args);
		HibernateHelper.getInstance().delete(RM.class, rmId);
	}

	/**
	 * A pool that holds RTCs or channels loses only those children in this call, and its own row
	 * stays. Only a pool with no RTCs and no channels has its provisions, recordings, trial-use
	 * fields and configs removed by rm and pool id, and then its PoolConfig row deleted.
	 */
	protected void deletePool(Session session, Pool pool) {
		if ((pool.getRtcSet() != null && !pool.getRtcSet().isEmpty())
				|| (pool.getChannelSet() != null && !pool
						.getChannelSet().isEmpty())) {
			if (pool.getRtcSet() != null && !pool.getRtcSet().isEmpty()) {
				for (RTC rtc : pool.getRtcSet()) {
					if (rtc != null) {
						deleteRTC(session, rtc);
					}
				}
			}

			if (pool.getChannelSet() != null
					&& !pool.getChannelSet().isEmpty()) {
				for (Channel channel : pool.getChannelSet()) {
					if (channel != null) {
						deleteChannel(session, channel);
					}
				}
			}
		} else {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("rmId", rm.getId());
			args.put("poolId", pool.getId());
			HibernateHelper.getInstance().executeUpdate("RTIProvisionDeleteByRMPool", args);
			HibernateHelper.getInstance().executeUpdate("RTCRecordingDeleteByRMPool", args);
			HibernateHelper.getInstance().executeUpdate("TrialUseFieldsDeleteByRMPool", args);
			HibernateHelper.getInstance().executeUpdate("RecordingDeleteByRMPool", args);
			HibernateHelper.getInstance().executeUpdate("RTCConfigDeleteByPool", args);
			HibernateHelper.getInstance().executeUpdate("ChannelConfigDeleteByPool", args);
			// A fresh map is built because PoolConfig is matched by id and rmId, not by the poolId
			// key used above.
			args = new HashMap<String, Object>();
			args.put("id", pool.getId());
			args.put("rmId", rm.getId());
			HibernateHelper.getInstance().delete("PoolConfig", args);
		}
	}

	protected void deleteRTC(Session session, RTC rtc) {
		// Recordings are removed first, keyed by the RTC id, and then the RTCConfig row matched on
		// id, rmId and poolId.
		deleteRTCRecordings(rtc);
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("id", rtc.getId());
		args.put("rmId", rtc.getRmId());
		args.put("poolId", rtc.getPoolId());
		HibernateHelper.getInstance().delete("RTCConfig", args);
	}

	protected void deleteChannel(Session session, Channel channel) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("id", channel.getId());
		args.put("rmId", channel.getRmId());
		args.put("poolId", channel.getPoolId());
		HibernateHelper.getInstance().delete("ChannelConfig", args);
	}

	protected void deleteRTCRecordings(RTC rtc) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("rtcId", rtc.getId());
		HibernateHelper.getInstance().executeUpdate("RTCRecordingDeleteByRTCId", args);
	}
	
	public RM getRm() {
		return rm;
	}
	
	public void setRm(RM rm) {
		this.rm = rm;
	}
	
	public Set<SystemSetting> getSystemSettings() {
		return systemSettings;
	}
	
	public void setSystemSettings(Set<SystemSetting> systemSettings) {
		this.systemSettings = systemSettings;
	}
	
	/**
	 * Hibernate's get returns null when no RM has this id.
	 */
	public static RM getRM(long rmId) {
		Session session = HibernateHelper.getInstance().getSession();
		return (RM) session.get(RM.class, rmId);
	}
	
	/**
	 * The named query RMConfig is read as a unique result, so at most one RM is expected for an
	 * address and port.
	 */
	public static RM getRM(String ipAddress, int tcpPort) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("ipAddress", ipAddress);
		args.put("port", tcpPort);
		return (RM) HibernateHelper.getInstance().getUniqueResult("RMConfig", args);
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

}
