package com.sysavio.message.config;

import com.sysavio.model.RMConstants;
import com.sysavio.rtc.RTCHelper;
import com.sysavio.tstv.rcsrminterface.message.config.RMException;
import com.sysavio.tstv.rcsrminterface.message.license.LicenseReader;
import com.sysavio.tstv.rcsrminterface.model.AdiXmlSite;
import com.sysavio.tstv.rcsrminterface.model.Channel;
import com.sysavio.tstv.rcsrminterface.model.Pool;
import com.sysavio.tstv.rcsrminterface.model.RM;
import com.sysavio.tstv.rcsrminterface.model.RTC;
import com.sysavio.tstv.rcsrminterface.model.RTCStatus;
import com.sysavio.tstv.rcsrminterface.model.SystemSetting;
import com.sysavio.util.HibernateHelper;
import com.sysavio.util.RMWebUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * ConfigUpdateProcessor takes an RM populated with configuration data and
 * updates the system, synchronizing all existing and new configuration data
 * with the database.
 *
 */
public class ConfigUpdateProcessor extends ConfigProcessor {

    /**
     * Constructor: takes a set of SystemSettings and an RM
     *
     * @param systemSettings
     * @param rm
     */
    public ConfigUpdateProcessor(final Set<SystemSetting> systemSettings, final RM rm)
    {
        super(systemSettings, rm);
    }

    /**
     * Persist the configuration data in the database.
     *
     * @param session
     * @param lock
     */
    @Override
    protected void process(final Session session, final ReentrantLock lock) throws RMException
    {
        updateSystemSettings(session);

        // This must run before getRM, which copies incoming values onto the stored objects. Run
        // later, the stored RTCs might already hold the new values, and a change would no longer
        // be seen.
        validateForKeepRunningAndRtcCheck(session);

        //Make sure all required values are present before continuing. If there's a problem, an exception will be thrown.
        RM dbRM = getRM(session);
        // dbRM is the incoming data already merged over the stored row. A required field left null
        // in the message still passes if the database already has a value for it.
        validateRM(dbRM);

        // The lock covers both the license check and the write, so the counts that are checked are
        // the counts that get stored. This holds only for writers that take the same lock.
        lock.lock();

        try
        {
            //Ensure the license count is not exceeded by the incoming configuration.
            validateLicenses(dbRM);

            //Add or update all RM data in the database.
            updateRM(session, dbRM);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Check to see if the keepRunning or any of connection properties of the RTC
     * has changed.  If an RTC that is kept running has changed, an exception is thrown.
     * If the connection properties change, we try to check the connectivity.
     *
     * @param session  A DB session.
     */
    private void validateForKeepRunningAndRtcCheck(final Session session) throws RMException
    {
        StringBuilder sb = new StringBuilder();
        RTC dbRtc;
        List<?> dbRtcs;
        Query query;
        boolean isReachable = false;

        if (rm == null)
        {
            return;  //Cannot determine -- Let it pass here...
        }

        // A type left out of the message keeps the stored one, as getRM merges it.
        RM storedRM = (RM)session.get(RM.class, rm.getId());
        String rmType = (rm.getRmType() == null && storedRM != null) ? storedRM.getRmType() : rm.getRmType();

        if (rm.getPoolSet() != null)
        {
            StringBuilder sbPools = new StringBuilder();

            for (Pool pool : rm.getPoolSet())
            {
                if (pool.getRtcSet() != null)
                {
                    StringBuilder sbRtcs = new StringBuilder();

                    for (RTC rtc : pool.getRtcSet())
                    {
                        // Get RTC from DB
                        query = session.createQuery("from RTC rtc where rtc.id=? and rtc.rmId=? and rtc.poolId=?");
                        // RTC ids are looked up together with RM and pool. The same id in another
                        // pool is treated as a new RTC, and its connectivity is checked.
                        query.setLong(0, rtc.getId());
                        query.setLong(1, rtc.getRmId());
                        query.setLong(2, rtc.getPoolId());
                        dbRtcs = query.list();

                        // New RTC; check for connectivity
                        if (dbRtcs == null || dbRtcs.isEmpty())
                        {
                            // The check follows the RM type, the stored one when the message leaves
                            // it out. If the type is null or unknown, it falls back to the generic
                            // RTC check, because equalsIgnoreCase with a null argument returns false.
                            if ("L2V".equalsIgnoreCase(rmType))
                            {
                                isReachable = RTCHelper.getInstance().checkL2VConnectivity(rtc);
                            }
                            else if ("CMI".equalsIgnoreCase(rmType))
                            {
                                isReachable = RTCHelper.getInstance().checkCMIConnectivity(rtc);
                            }
                            else
                            {
                                isReachable = RTCHelper.getInstance().checkRTCConnectivity(rtc);
                            }

                            // The result goes on the incoming RTC. For a new RTC, getRTC persists
                            // that object itself. For an existing one, getRTC copies the flag over
                            // only when it is non-null, so unchanged RTCs keep their stored
                            // reachability.
                            rtc.setIsReachable(isReachable);
                        }
                        else
                        {
                            dbRtc = (RTC)dbRtcs.get(0);
                            boolean hasRtcChanged = hasRtcChanged(dbRtc, rtc);

                            // hasRtcChanged counts a keepRunning difference as a change. When both
                            // sides are true (an omitted value keeps the stored one), the change must
                            // therefore be in the name, id, address, port, service name or
                            // credentials. Changing those on an RTC that stays kept running is
                            // refused. Turning keepRunning on or off in the same message is allowed.
                            if (dbRtc.isKeepRunning() && !Boolean.FALSE.equals(rtc.isKeepRunning()) && hasRtcChanged)
                            {
                                sbRtcs.append("\n\t\t" + RMWebUtil.getMessage("ConfigUpdateProcessor.17", rtc.getId()));
                                sbRtcs.append(RMWebUtil.getMessage("ConfigUpdateProcessor.33"));
                            }

                            // Verify connectivity only if the connection properties of an RTC have changed
                            if (hasRtcChanged)
                            {
                                if ("L2V".equalsIgnoreCase(rmType))
                                {
                                    isReachable = RTCHelper.getInstance().checkL2VConnectivity(rtc);
                                }
                                else if ("CMI".equalsIgnoreCase(rmType))
                                {
                                    isReachable = RTCHelper.getInstance().checkCMIConnectivity(rtc);
                                }
                                else
                                {
                                    isReachable = RTCHelper.getInstance().checkRTCConnectivity(rtc);
                                }

                                rtc.setIsReachable(isReachable);
                            }
                        }
                    }

                    // A pool header is written only if at least one of its RTCs produced a
                    // message. An RM header is written only if some pool did. The thrown text is
                    // therefore either empty or fully nested.
                    if (sbRtcs.length() > 0)
                    {
                        sbPools.append("\n\t" + RMWebUtil.getMessage("ConfigUpdateProcessor.11", pool.getId()));
                        sbPools.append(sbRtcs);
                    }
                }
            }

            if (sbPools.length() > 0)
            {
                sb.append(RMWebUtil.getMessage("ConfigUpdateProcessor.1", rm.getId()));
                sb.append(sbPools);
                sb.append("\n");
            }
        }

        // If any RTC that is kept running has changed, we throw an Exception
        if (sb.length() > 0)
        {
            // This uses the same code, 104, as the missing-value check in validateRM. License
            // overruns use 107 instead.
            throw new RMException(rm.getId(), 104, sb.toString());
        }
    }

    /**
     * Check if the connection properties or the keepRunning value of the RTC
     * has changed.
     *
     * @param dbRtc  The RTC that was fetched from the database.
     * @param rtc    The RTC that came from the client.
     * @return       True or False
     */
    private boolean hasRtcChanged(RTC dbRtc, RTC rtc)
    {
        // A value left out of the message (null) keeps the stored one in getRTC, so it is no change
        // here. Capacity is not compared, so a capacity-only edit is not a change here and
        // triggers no connectivity check.
        if ((rtc.isKeepRunning() == null || rtc.isKeepRunning().equals(dbRtc.isKeepRunning())) &&
                (rtc.getName() == null || rtc.getName().equals(dbRtc.getName())) &&
                dbRtc.getId().equals(rtc.getId())              &&
                (rtc.getIpAddress() == null || rtc.getIpAddress().equals(dbRtc.getIpAddress())) &&
                (rtc.getPort() == null || rtc.getPort().equals(dbRtc.getPort())) &&
                (rtc.getServiceName() == null || rtc.getServiceName().equals(dbRtc.getServiceName())) &&
                (rtc.getDomain() == null || StringUtils.equals(dbRtc.getDomain(), rtc.getDomain())) &&
                (rtc.getUserId() == null || StringUtils.equals(dbRtc.getUserId(), rtc.getUserId())) &&
                (rtc.getPassword() == null || StringUtils.equals(dbRtc.getPassword(), rtc.getPassword())))
        {
            return false;
        }

        return true;
    }

    /**
     * Check to ensure that all required values have been set. If there are any
     * missing values, throw an exception.
     *
     * @param rm The RM object to be checked.
     * @throws RMException if any missing values are detected.
     */
    private void validateRM(final RM rm) throws RMException
    {
        //The config message for each child item that does not have a required value will be appended to sbRMChildren, to
        //be included in the exception message, one line per missing value. (The tabs are present simply to make the data
        //more readable.)
        StringBuilder sbRMChildren = new StringBuilder();
        StringBuilder sbRM = new StringBuilder();

        // Every line in the message starts with this RM label. The label is added on its own line
        // only when the RM's own fields are all present.
        String rmId = RMWebUtil.getMessage("ConfigUpdateProcessor.1", rm.getId());

        //Ensure all the required values for RM are present.
        if (rm.getIpAddress() == null || rm.getIpAddress().trim().length() == 0 || rm.getPort() == null)
        {
            sbRM.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.2")).append("\n");
        }

        if (rm.getBfsIpAddress() == null || rm.getBfsIpAddress().trim().length() == 0 || rm.getBfsPort() == null)
        {
            sbRM.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.4")).append("\n");
        }

        if (rm.getRcsUrl() == null || rm.getRcsUrl().trim().length() == 0)
        {
            sbRM.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.6")).append("\n");
        }

        if (rm.isKeepRunning() == null)
        {
            sbRM.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.10")).append("\n");
        }

        // Zero is accepted; only null or negative values are rejected.
        if (rm.getPreProvisioningInterval() == null || rm.getPreProvisioningInterval().intValue() < 0)
        {
            sbRM.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.36")).append("\n");
        }

        //Ensure all the required values for pools are present.
        for (Pool pool : rm.getPoolSet())
        {
            StringBuilder sbPool = new StringBuilder();
            validatePool(sbPool, pool);
            //The message for each child of the pool will be appended to sbPoolChildren, and added to sbRMChildren.
            StringBuilder sbPoolChildren = new StringBuilder();

            //Ensure all the required values for RTCs are present.
            for (RTC rtc : pool.getRtcSet())
            {
                validateRTC(sbPoolChildren, rtc);
            }

            //Ensure all the required values for channels are present.
            for (Channel channel : pool.getChannelSet())
            {
                validateChannel(sbPoolChildren, channel);
            }

            //If any children of pool have missing values, but the pool itself does not, add its ID.
            if (!sbPoolChildren.toString().isEmpty() && sbPool.toString().isEmpty())
            {
                // If the pool has its own error line, that line already names the pool, so no
                // separate header is added. Otherwise a header line comes before its children's
                // lines.
                sbRMChildren.append("\t").append(RMWebUtil.getMessage("ConfigUpdateProcessor.11", pool.getId())).append("\n");
                sbRMChildren.append(sbPoolChildren.toString());
            }
            else
            {
                sbRMChildren.append(sbPool.toString());
                sbRMChildren.append(sbPoolChildren.toString());
            }
        }

        // The ADI XML site messages belong to the RM, not to any pool.
        Set<AdiXmlSite> adiXmlSiteList = rm.getAdiXmlSites();

        validateAdiXmlSite(sbRMChildren, adiXmlSiteList);

        //If any children of the RM have missing values, but the RM itself does not, add its ID.
        if (!sbRMChildren.toString().isEmpty() && sbRM.toString().isEmpty())
        {
            sbRM.append(rmId).append("\n");
            sbRM.append(sbRMChildren);
        }
        else
        {
            sbRM.append(sbRMChildren);
        }

        //If there were any missing values, throw an exception before proceeding.
        if (!sbRM.toString().isEmpty())
        {
            // One exception lists every missing value found, not just the first one.
            throw new RMException(rm.getId(), 104, sbRM.toString());
        }
    }

    /**
     * Check to ensure that the counts of incoming channels, RTCs, and ADI XML sites
     * do not exceed the value specified in the license.
     *
     * @param rm The incoming RM object.
     * @throws RMException if there are too many channels, RTCs, or ADI XML sites configured.
     */
    private void validateLicenses(final RM rm) throws RMException
    {
        String rmId = RMWebUtil.getMessage("ConfigUpdateProcessor.1", rm.getId());
        StringBuilder sbLic = new StringBuilder();
        LicenseReader lr = new LicenseReader();
        int maxChannels = 0;
        int maxRtcs = 0;
        int maxPublishXmls = 0;

        //Read licensed thresholds for channels, RTCs, and ADI XML sites; a missing license counts as zero.
        try
        {
            maxChannels = lr.getLicenseCount("RM.MaxChannels");
        }
        catch (Exception e)
        {
            maxChannels = 0;
        }

        try
        {
            maxRtcs = lr.getLicenseCount("RM.MaxRtcs");
        }
        catch (Exception e)
        {
            maxRtcs = 0;
        }

        try
        {
            maxPublishXmls = lr.getLicenseCount("RM.MaxPublishAdiSites");
        }
        catch (Exception e)
        {
            maxPublishXmls = 0;
        }

        int configuredChannels = 0;
        int configuredRtcs = 0;

        //Count incoming channels and RTCs.
        if (rm.getPoolSet() != null)
        {
            for (Pool pool : rm.getPoolSet())
            {
                // The counts come from the merged RM, so stored children are included along with
                // new ones. getRM never removes children, so existing children still count toward
                // the limit even when the message leaves them out.
                configuredChannels += pool.getChannelSet().size();
                configuredRtcs += pool.getRtcSet().size();
            }
        }

        // The comparison is strict, so a count equal to the limit is accepted. For example, with
        // RM.MaxChannels = 10, ten channels pass and eleven fail. Because a missing or unreadable
        // license gives 0, any configured channel, RTC or site fails.
        if (configuredChannels > maxChannels)
        {
            sbLic.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.invalidChannelLicense", maxChannels));
        }

        if (configuredRtcs > maxRtcs)
        {
            sbLic.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.invalidRtcLicense", maxRtcs));
        }

        if (rm.getAdiXmlSites().size() > maxPublishXmls)
        {
            sbLic.append(rmId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.invalidPublishAdiLicense", maxPublishXmls));
        }

        // Every exceeded limit is gathered into one message, so a single exception reports all of
        // them.
        if (!sbLic.toString().isEmpty())
        {
            throw new RMException(rm.getId(), 107, sbLic.toString());
        }
    }

    /**
     * Check to ensure the specified ADI XML sites exist and are readable and writable.
     *
     * @param sb the validation message to be added to.
     * @param adiXmlSiteList a Set of incoming the ADI XML sites to be validated.
     */
    private void validateAdiXmlSite(final StringBuilder sb, final Set<AdiXmlSite> adiXmlSiteList)
    {
        if (adiXmlSiteList != null && !adiXmlSiteList.isEmpty())
        {
            File xmlSiteFile = null;
            Iterator<AdiXmlSite> adiXmlSiteIterator = adiXmlSiteList.iterator();

            while (adiXmlSiteIterator.hasNext())
            {
                AdiXmlSite adiXmlSite = adiXmlSiteIterator.next();

                // The URL is treated as a local filesystem path, checked from this process.
                xmlSiteFile = new File(adiXmlSite.getUrl());

                if (!xmlSiteFile.exists())
                {
                    // These message keys are shared with ConfigDeleteProcessor.
                    sb.append(RMWebUtil.getMessage("ConfigDeleteProcessor.adiXmlSiteNotExist", adiXmlSite.getUrl(), adiXmlSite.getName())).append("\n");
                }
                else if (!xmlSiteFile.canWrite() || !xmlSiteFile.canRead())
                {
                    sb.append(RMWebUtil.getMessage("ConfigDeleteProcessor.adiXmlSiteNoWriteAccess", adiXmlSite.getUrl(), adiXmlSite.getName())).append("\n");
                }
            }
        }
    }

    /**
     * Check to ensure that all required values for a pool have been set.
     *
     * @param sb the validation message to be added to.
     * @param pool the incoming Pool object to be validated.
     */
    private void validatePool(final StringBuilder sb, final Pool pool)
    {
        //Indent pool names (this only exists to make the exception message easier to read).
        String poolId = "\t" + RMWebUtil.getMessage("ConfigUpdateProcessor.11", pool.getId());

        if (pool.isKeepRunning() == null)
        {
            sb.append(poolId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.16")).append("\n");
        }
    }

    /**
     * Check to ensure that all required values for an RTC have been set.
     *
     * @param sb the validation message to be added to.
     * @param rtc the incoming RTC object to be validated.
     */
    private void validateRTC(final StringBuilder sb, final RTC rtc)
    {
        //Indent RTC names (this only exists to make the exception message easier to read).
        String rtcId = "\t\t" + RMWebUtil.getMessage("ConfigUpdateProcessor.17", rtc.getId()) + RMWebUtil.getMessage("ConfigUpdateProcessor.18", rtc.getName());

        // Only null is rejected here. An empty address string passes, unlike the RM-level check.
        if (rtc.getIpAddress() == null || rtc.getPort() == null)
        {
            sb.append(rtcId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.20")).append("\n");
        }

        if (rtc.isKeepRunning() == null)
        {
            sb.append(rtcId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.22")).append("\n");
        }
    }

    /**
     * Check to ensure that all required values for a Channel have been set.
     *
     * @param sb the validation message to be added to.
     * @param channel the incoming Channel object to be validated.
     */
    private void validateChannel(final StringBuilder sb, final Channel channel)
    {
        //Indent channel names (this only exists to make the exception message easier to read).
        String channelId = "\t\t" + RMWebUtil.getMessage("ConfigUpdateProcessor.23", channel.getId());

        // A channel needs both a multicast address and a port. Each bitrate bound is reported on
        // its own line.
        if (channel.getMulticastIpAddress() == null || channel.getMulticastPort() == null)
        {
            sb.append(channelId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.28")).append("\n");
        }

        if (channel.getSdMinBitrate() == null)
        {
            sb.append(channelId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.29")).append("\n");
        }

        if (channel.getSdMaxBitrate() == null)
        {
            sb.append(channelId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.30")).append("\n");
        }

        if (channel.getHdMinBitrate() == null)
        {
            sb.append(channelId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.31")).append("\n");
        }

        if (channel.getHdMaxBitrate() == null)
        {
            sb.append(channelId).append(RMWebUtil.getMessage("ConfigUpdateProcessor.32")).append("\n");
        }
    }

    /**
     * Check if the RM object already exists in the database. If it does,
     * update the existing row. If it does not exist, create it.
     *
     * @param session DB Session
     * @return The updated or newly created RM object.
     */
    private RM getRM(final Session session)
    {
        RM dbRM = (RM)session.get(RM.class, rm.getId());

        //If dbRM is null, it does not currently exist and should be created.
        if (dbRM == null)
        {
            dbRM = new RM(rm);
            // The default of 30 is kept if the property is missing or is not an integer. It is
            // only set when a new RM is created, never on update.
            int scheduleReaderInterval = RMConstants.DEFAULT_SCHEDULE_READER_INTERVAL;

            try
            {
                String intervalString = RMWebUtil.getConfigProperty("schedule.reader.interval");
                scheduleReaderInterval = Integer.parseInt(intervalString);
            }
            catch (Exception ex)
            {
                // Keep the default interval.
            }
            dbRM.setScheduleReaderInterval(scheduleReaderInterval);
        }
        else
        {
            //Update any non-null values from the incoming RM.
            if (rm.getName() != null)
            {
                dbRM.setName(rm.getName());
            }

            if (rm.getIpAddress() != null)
            {
                dbRM.setIpAddress(rm.getIpAddress());
            }

            if (rm.getPort() != null)
            {
                dbRM.setPort(rm.getPort());
            }

            if (rm.getBfsIpAddress() != null)
            {
                dbRM.setBfsIpAddress(rm.getBfsIpAddress());
            }

            if (rm.getBfsPort() != null)
            {
                dbRM.setBfsPort(rm.getBfsPort());
            }

            if (rm.getAdiExportAttempts() != null)
            {
                dbRM.setAdiExportAttempts(rm.getAdiExportAttempts());
            }

            if (rm.getAdiExportAttemptInterval() != null)
            {
                dbRM.setAdiExportAttemptInterval(rm.getAdiExportAttemptInterval());
            }

            if (rm.getRcsUrl() != null)
            {
                dbRM.setRcsUrl(rm.getRcsUrl());
            }

            if (rm.getPackagerUrl() != null)
            {
                dbRM.setPackagerUrl(rm.getPackagerUrl());
            }

            if (rm.getRmType() != null)
            {
                dbRM.setRmType(rm.getRmType());
            }

            if (rm.isKeepRunning() != null)
            {
                dbRM.setKeepRunning(rm.isKeepRunning());
            }

            if (rm.getPreProvisioningInterval() != null)
            {
                dbRM.setPreProvisioningInterval(rm.getPreProvisioningInterval());
            }
            // Unlike the fields above, the maintenance window is copied even when it is null.
            // Omitting it from the message clears the stored value.
            dbRM.setMaintenanceWindow(rm.getMaintenanceWindow());
        }

        //Continue processing all the children of the RM object.

        if (rm.getPoolSet() != null)
        {
            // Children are only added to the stored sets. Pools and ADI XML sites missing from the
            // message stay attached. Null entries are skipped.
            for (Pool pool : rm.getPoolSet())
            {
                if (pool != null)
                {
                    dbRM.getPoolSet().add(getPool(pool));
                }
            }
        }

        if (rm.getAdiXmlSites() != null)
        {
            for (AdiXmlSite adiXmlSite : rm.getAdiXmlSites())
            {
                if (adiXmlSite != null)
                {
                    dbRM.getAdiXmlSites().add(mergeAdiXmlSite(adiXmlSite));
                }
            }
        }

        return dbRM;
    }

    /**
     * Check if the ADI XML site object already exists in the database.  If it does, update
     * the existing row.  If it does not exist, create it.
     *
     * @param adiXmlSite the incoming AdiXmlSite object to be merged.
     *
     * @return the updated or newly created AdiXmlSite object.
     */
    private AdiXmlSite mergeAdiXmlSite(final AdiXmlSite adiXmlSite)
    {
        AdiXmlSite dbXmlSite = (AdiXmlSite)HibernateHelper.getInstance().getOne(AdiXmlSite.class, adiXmlSite.getAdiXmlSiteId());

        if (dbXmlSite == null)
        {
            dbXmlSite = new AdiXmlSite(adiXmlSite.getAdiXmlSiteId(), adiXmlSite.getRmId(), adiXmlSite.getName(), adiXmlSite.getUrl());
        }
        else
        {
            // Name and URL are overwritten only when present, like the merges elsewhere. The
            // stored rmId is left unchanged.
            if (adiXmlSite.getName() != null)
            {
                dbXmlSite.setName(adiXmlSite.getName());
            }

            if (adiXmlSite.getUrl() != null)
            {
                dbXmlSite.setUrl(adiXmlSite.getUrl());
            }
        }

        return dbXmlSite;
    }

    /**
     * Check if the Pool object already exists in the database. If it
     * does, update the existing row. If it does not exist, create it.
     *
     * @param pool The incoming Pool object to be updated.
     * @return The updated or newly created Pool object.
     */
    private Pool getPool(final Pool pool)
    {
        HashMap<String, Object> args = new HashMap<>();
        args.put("id", pool.getId());
        args.put("rmId", pool.getRmId());
        // A pool is identified by id and RM together. The same pool id under another RM is a
        // separate row.
        Pool dbPool = (Pool)HibernateHelper.getInstance().getUniqueResult("PoolConfig", args);

        //Create the pool if it does not already exist.
        if (dbPool == null)
        {
            dbPool = new Pool(pool);
        }
        else
        {
            //If it does exist, update any non-null values.
            if (pool.getName() != null)
            {
                dbPool.setName(pool.getName());
            }

            if (pool.isKeepRunning() != null)
            {
                dbPool.setKeepRunning(pool.isKeepRunning());
            }
        }

        //Continue processing all the children of the pool.

        if (pool.getRtcSet() != null)
        {
            for (RTC rtc : pool.getRtcSet())
            {
                if (rtc != null)
                {
                    dbPool.getRtcSet().add(getRTC(rtc));
                }
            }
        }

        if (pool.getChannelSet() != null)
        {
            for (Channel channel : pool.getChannelSet())
            {
                if (channel != null)
                {
                    dbPool.getChannelSet().add(getChannel(channel));
                }
            }
        }

        return dbPool;
    }

    /**
     * Check if the RTC object already exists in the database. If it
     * does, update the existing row. If it does not exist, create it.
     *
     * @param rtc The incoming RTC object to be updated.
     * @return The updated or newly created RTC object.
     */
    private RTC getRTC(final RTC rtc)
    {
        // An RTC is identified by id, pool and RM together, matching the lookup in
        // validateForKeepRunningAndRtcCheck.
        HashMap<String, Object> args = new HashMap<>();
        args.put("id", rtc.getId());
        args.put("poolId", rtc.getPoolId());
        args.put("rmId", rtc.getRmId());

        RTC dbRtc = (RTC)HibernateHelper.getInstance().getUniqueResult("RTCConfig", args);

        if (dbRtc == null)
        {
            // A new RTC is the incoming object itself, so the reachability set during validation
            // is persisted with it. It always starts in the Down state, with its status time set
            // to now.
            dbRtc = rtc;
            dbRtc.setOperationalState(RTCStatus.Down);
            dbRtc.setLastStatusUpdate(Calendar.getInstance());
        }
        else
        {
            if (rtc.getName() != null)
            {
                dbRtc.setName(rtc.getName());
            }

            if (rtc.getIpAddress() != null)
            {
                dbRtc.setIpAddress(rtc.getIpAddress());
            }

            if (rtc.getPort() != null)
            {
                dbRtc.setPort(rtc.getPort());
            }

            // Capacity is merged here, but it is ignored when deciding whether an RTC has changed.
            if (rtc.getCapacity() != null)
            {
                dbRtc.setCapacity(rtc.getCapacity());
            }

            if (rtc.isKeepRunning() != null)
            {
                dbRtc.setKeepRunning(rtc.isKeepRunning());
            }

            if (rtc.getServiceName() != null)
            {
                dbRtc.setServiceName(rtc.getServiceName());
            }

            // This holds the result of the connectivity check, which is set only for RTCs that are
            // new or changed.
            if (rtc.isReachable() != null)
            {
                dbRtc.setIsReachable(rtc.isReachable());
            }

            if (rtc.getDomain() != null)
            {
                dbRtc.setDomain(rtc.getDomain());
            }

            if (rtc.getUserId() != null)
            {
                dbRtc.setUserId(rtc.getUserId());
            }

            if (rtc.getPassword() != null)
            {
                dbRtc.setPassword(rtc.getPassword());
            }
        }

        return dbRtc;
    }

    /**
     * Check if the Channel object already exists in the database. If it
     * does, update the existing row. If it does not exist, create it.
     *
     * @param channel The incoming Channel object to be updated.
     * @return The updated or newly created Channel object.
     */
    private Channel getChannel(final Channel channel)
    {
        HashMap<String, Object> args = new HashMap<>();
        args.put("id", channel.getId());
        args.put("poolId", channel.getPoolId());
        args.put("rmId", channel.getRmId());

        // A channel is identified by id, pool and RM together.
        Channel dbChannel = (Channel)HibernateHelper.getInstance().getUniqueResult("ChannelConfig", args);

        if (dbChannel == null)
        {
            // A new channel is the incoming object itself, with no defaults applied.
            dbChannel = channel;
        }
        else
        {
            if (channel.getName() != null)
            {
                dbChannel.setName(channel.getName());
            }

            if (channel.getMulticastIpAddress() != null)
            {
                dbChannel.setMulticastIpAddress(channel.getMulticastIpAddress());
            }

            if (channel.getMulticastPort() != null)
            {
                dbChannel.setMulticastPort(channel.getMulticastPort());
            }

            if (channel.getSdMinBitrate() != null)
            {
                dbChannel.setSdMinBitrate(channel.getSdMinBitrate());
            }

            if (channel.getSdMaxBitrate() != null)
            {
                dbChannel.setSdMaxBitrate(channel.getSdMaxBitrate());
            }

            if (channel.getHdMinBitrate() != null)
            {
                dbChannel.setHdMinBitrate(channel.getHdMinBitrate());
            }

            if (channel.getHdMaxBitrate() != null)
            {
                dbChannel.setHdMaxBitrate(channel.getHdMaxBitrate());
            }

            if (channel.getCallSign() != null)
            {
                dbChannel.setCallSign(channel.getCallSign());
            }

            if (channel.getLocation() != null)
            {
                dbChannel.setLocation(channel.getLocation());
            }

            if (channel.getMediaType() != null)
            {
                dbChannel.setMediaType(channel.getMediaType());
            }

            if (channel.getManifestName() != null)
            {
                dbChannel.setManifestName(channel.getManifestName());
            }

            if (channel.getPublishPoint() != null)
            {
                dbChannel.setPublishPoint(channel.getPublishPoint());
            }
        }

        return dbChannel;
    }
}
