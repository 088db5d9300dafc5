/*
 * Reads the stored result tree of test iterations through Hibernate and turns it into report rows,
 * totals and per-tick series. Each public query opens its own session from the inherited
 * hibernateUtil and closes it in a finally block. Most navigate from an iteration's summary to its
 * Global child and then to the Testcase holder with getChild. The holder's children are the
 * individual testcases. Per-element statistics come from the private getSummary overload, which
 * reads the ResultOnTime row at one offset plus the user, success/failure and duration/size views
 * for it. The recursive overload then nests those statistics from testcase through step and
 * request down to details, stopping at the requested level.
 */
package com.peldaria.enterprise.persistence.reports;

import com.peldaria.enterprise.executer.SummaryManager;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.util.Trio;
import com.peldaria.utp.persistence.UTPEntitiesGenerator;
import com.peldaria.utp.persistence.entitites.Anchor;
import com.peldaria.utp.persistence.entitites.Definition;
import com.peldaria.utp.persistence.entitites.ResultOnTime;
import com.peldaria.utp.persistence.entitites.SummaryAttribute;
import com.peldaria.utp.persistence.entitites.SummaryChildElement;
import com.peldaria.utp.persistence.entitites.SummaryElement;
import com.peldaria.utp.persistence.entitites.SummaryStatsOnTime;
import com.peldaria.utp.persistence.entitites.UTPIterationPerExecution;
import com.peldaria.utp.persistence.entitites.UTPScenarioExecution;
import com.peldaria.utp.persistence.entitites.VActiveUsers;
import com.peldaria.utp.persistence.entitites.VCompleteCD;
import com.peldaria.utp.persistence.entitites.VDurationSizePercentil;
import com.peldaria.utp.persistence.entitites.VSuccessFailure;
import com.peldaria.utp.persistence.entitites.VUsers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Builds summary reports by walking the summary hierarchy stored for an
 * iteration: Global, the Testcase holder, each testcase, its steps, their
 * requests and the request details (response code or duration).
 */

public class SummaryReportGenerator extends DetailsReportGenerator {

    public SummaryReportGenerator() {
        super();
    }

    /**
     * Passes the configuration map to the parent class, which also supplies the hibernateUtil
     * field that every query in this class uses.
     */
    public SummaryReportGenerator(HashMap<String, String> conf) {
        super(conf);
    }
    /**
     * Shared formatter that keeps at most two fraction digits, for example 3.14159 formats as
     * "3.14" under the default half-even rounding.
     */
    private static final DecimalFormat twoDForm = new DecimalFormat("#.##");

    /**
     * Collects the offsets of every ResultOnTime row attached to the iteration's summary element,
     * in the order that list holds them. getTotalTx relies on the last entry being the final tick.
     */
    public synchronized ArrayList<Integer> getTicks(int iterationID) {

        ArrayList<Integer> ticks = new ArrayList<>();
        Session sess = hibernateUtil.openSession();
        try {

            // Session.get returns null for an unknown ID, so a missing iteration surfaces as a
            // NullPointerException on the next line rather than as an empty list.
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationID
                    );

            SummaryElement dbElement = dbIteration.getSummary();
            List<ResultOnTime> elementOnTimeList
                    = dbElement.getResultOnTimeList();
            for (ResultOnTime dbRes : elementOnTimeList) {
                ticks.add(dbRes.getOffset());
            }
            return ticks;
        } catch (HibernateException ex) {
            // HibernateException propagates unchanged to the caller; the finally block still
            // closes the session first.
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Debug dump to standard output. It loads anchors with the given ID and, for every child of
     * every summary element of each anchor, walks each tick of that child. At each tick it builds
     * the full testcase-to-details tree.
     */
    public void printAllSummary(Integer aid) {

        Session sess = hibernateUtil.openSession();

        try {

            // Criteria query with a single equality restriction on anchorID, so the list holds the
            // anchor rows that match the ID.
            List<Anchor> anchors = sess.createCriteria(Anchor.class).
                    add(Restrictions.eq("anchorID", aid))
                    .list();

            for (Anchor anchor : anchors) {
                System.out.println("AnchorID => " + anchor.getAnchorID().toString());

                List<SummaryElement> ses = anchor.getSummaryElementList();
                for (SummaryElement se : ses) {
                    List<SummaryChildElement> sce = se.getSummaryChildElementList();
                    for (SummaryChildElement sce1 : sce) {
                        // Reads every tick row of the child's summary element directly, rather
                        // than through the entity's own result list.
                        List<ResultOnTime> rots = sess.createCriteria(ResultOnTime.class).
                                add(Restrictions.eq("summaryElement", sce1.getSummaryElement())).
                                list();
                        for (ResultOnTime result : rots) {
                            System.out.println("KEYS -------------------------------------------");
                            System.out.println(se.getSummaryElementID());
                            System.out.println(result.getOffset());

                            // Type "testcase" with stop type "details" makes the recursion descend
                            // through steps and requests down to the detail level, because
                            // "details" never equals an intermediate type.
                            getSummary(
                                    sess, sce1, result.getOffset(),
                                    "testcase", true, "details"
                            );

                        }

                    }
                }
            }

        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }

    }

    /**
     * Builds one percentile row per step of a testcase, measured at the iteration's last tick, and
     * returns them ordered by step number. With msec true the durations stay as stored; otherwise
     * they are divided by 1000 before being truncated to int.
     */
    public ArrayList<Pair<String, PercentileEntry>> getStepTimes(
            int iterationId, int testcaseId, boolean msec) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            //get last tick
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            // The last element of the iteration summary's tick list is taken as the final tick. An
            // iteration with no ticks makes get(size - 1) throw IndexOutOfBoundsException.
            int lastTick = listOfTicks.get(listOfTicks.size() - 1).getOffset();

            // testcaseId is a SummaryElement ID (the one a testcase summary carries as
            // testcaseId), not a child-link ID.
            SummaryElement dbTestcase
                    = (SummaryElement) sess.get(
                            SummaryElement.class,
                            testcaseId
                    );

            ArrayList<Pair<String, PercentileEntry>> stepTimes
                    = new ArrayList<>();
            for (SummaryChildElement stepSummary
                    : dbTestcase
                    .getSummaryChildElementList()) {
                // Statistics for each step come from its own summary element at the iteration-wide
                // last tick, then flatten into a PercentileEntry.
                PercentileEntry entry
                        = getStepsEntries(
                                getSummary(
                                        sess,
                                        stepSummary.getSummaryElement(),
                                        lastTick,
                                        msec
                                )
                        );
                // The pair key is the step's definition text, which the comparator below parses
                // for a leading number.
                stepTimes.add(
                        new Pair(
                                stepSummary.getType().getDefinitionValue(),
                                entry
                        )
                );
            }

            // Sorts by the number before ")" so that steps order numerically. For "10) Pay" and
            // "2) Login" the comparator yields 10 - 2 = 8, so step 2 comes first, whereas a plain
            // string comparison would put "10)" first.
            Collections.sort(
                    stepTimes,
                    new Comparator<Pair<String, PercentileEntry>>() {
                @Override
                public int compare(
                        Pair<String, PercentileEntry> o1,
                        Pair<String, PercentileEntry> o2) {

                    // Step names are prefixed with their number, e.g. "3)"
                    try {
                        // If either name has no ")", indexOf returns -1 and substring throws. A
                        // non-numeric prefix makes parseInt throw. Either way control falls
                        // through to the string comparison below.
                        return Integer.parseInt(
                                o1.first.substring(
                                        0,
                                        o1.first.indexOf(")")
                                )
                        ) - Integer.parseInt(
                                o2.first.substring(
                                        0,
                                        o2.first.indexOf(")")
                                )
                        );
                    } catch (Exception e) {
                    }

                    // Fallback ordering is lexicographic and case-sensitive on the full step name.
                    return o1.first.compareTo(o2.first);
                }
            }
            );

            return stepTimes;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Copies a step's SummaryManager into a PercentileEntry, truncating each duration to int.
     * Failures and total are always set. The timing fields are zeroed when there were no
     * successes.
     */
    private PercentileEntry getStepsEntries(SummaryManager data) {

        PercentileEntry entry = new PercentileEntry();
        entry.success = data.success;

        // The private getSummary fills the duration fields only when success is non-zero, so they
        // are read only in this branch. Otherwise every timing value is written as 0.
        if (entry.success > 0) {

            entry.failures = data.failureCount;

            //Total of successes and failures
            entry.total = entry.success + entry.failures;

            // intValue truncates toward zero. With msec false, a stored 2500 becomes 2.5 and then
            // 2; with msec true it stays 2500.
            entry.max = data.maxDuration.intValue();
            entry.min = data.minDuration.intValue();

            // p3 carries the 95th percentile, which the private getSummary fills from the third
            // percentile column of the duration view.
            entry.p3 = data.duration95.intValue();
            entry.avg = data.avgDuration.intValue();
            entry.median = data.duration50.intValue();

            entry.mode = data.durationMode.intValue();

        } else {

            entry.failures = data.failureCount;

            //Total of successes and failures
            entry.total = entry.success + entry.failures;

            entry.max = 0;
            entry.min = 0;

            entry.p3 = 0;
            entry.avg = 0;
            entry.median = 0;

            entry.mode = 0;

        }
        // Diagnostic line written to standard output for every step row built.
        System.out.println("failures " + entry.failures
                + " total " + entry.total
                + " max   " + entry.max
                + " min " + entry.min + " p3 " + entry.p3
                + " avg " + entry.avg + " median " + entry.median
                + " mode " + entry.mode);
        return entry;
    }

    /**
     * it gets the total transactions on Testcases
     *
     * @param iterationID Integer
     * @param serverSideOnly boolean
     * @return the testcase summaries at the last tick
     */
    public synchronized ArrayList<SummaryManager> getTotalTx(
            int iterationID, boolean serverSideOnly) throws Exception {

        // getTicks is synchronized on this same instance. The current thread already holds that
        // lock, so the nested call proceeds and opens and closes its own session before this
        // method opens another.
        ArrayList<Integer> ticks = getTicks(iterationID);
        ArrayList<SummaryManager> iterationSummary = new ArrayList<>();
        // An empty tick list, or a final tick of offset 0, returns an empty list before any
        // session is opened. This also keeps the get(size - 1) below from failing.
        if (ticks.isEmpty() || ticks.get(ticks.size() - 1) == 0) {
            return iterationSummary;
        }

        // The final offset of the iteration is the single tick that every testcase is read at.
        int offset = ticks.get(ticks.size() - 1);

        Session sess = hibernateUtil.openSession();
        try {
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationID
                    );
            // Prints the iteration summary's element ID to standard output.
            System.out.println(
                    dbIteration.getSummary().getSummaryElementID()
            );
            // Global must be a direct child of the iteration summary, and Testcase a direct child
            // of Global. getChild throws a RuntimeException when either is absent.
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcase = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (SummaryChildElement dbTcIterSummary
                    : dbTestcase
                    .getSummaryChildElementList()) {
                // Type and stop type are both "testcase", so each result holds the testcase's own
                // counts, users and requests with no step children.
                SummaryManager testcaseSummary = getSummary(
                        sess,
                        dbTcIterSummary,
                        offset,
                        "testcase",
                        true,
                        "testcase"
                );
                if (testcaseSummary != null) {
                    iterationSummary.add(testcaseSummary);
                }
            }

            return iterationSummary;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Returns one (testcase name, successes, failures) triple per testcase. Each triple is read at
     * the iteration's last tick, which is taken from the iteration summary's tick list.
     */
    public synchronized ArrayList<Trio<String, Integer, Integer>>
            getTotalTxT(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Trio<String, Integer, Integer>> totalTx = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            //get last tick
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            // The same last-tick rule as getStepTimes applies: an empty tick list throws
            // IndexOutOfBoundsException here.
            int lastTick = listOfTicks.get(listOfTicks.size() - 1).getOffset();

            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (SummaryChildElement dbTcIterSummary
                    : dbTestcasesHolder
                    .getSummaryChildElementList()) {
                // The counters are reset for each testcase, so each triple holds only that
                // testcase's figures and not a running sum.
                int success = 0, fails = 0;
                SummaryElement dbTestcase = dbTcIterSummary.getSummaryElement();
                // The four-argument overload reads only the flat statistics, without the name,
                // attribute or child handling of the recursive overload.
                SummaryManager sm = getSummary(sess, dbTestcase, lastTick, true);
                if (sm == null) {
                    continue;
                }
                success += sm.success;
                fails += sm.failureCount;
                // Raw Trio construction; the name comes from the link's definition, not from the
                // summary element.
                Trio<String, Integer, Integer>
                        entries = new Trio(
                                dbTcIterSummary.getType().getDefinitionValue(),
                                success,
                                fails
                        );
                totalTx.add(entries);
            }
            return totalTx;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Computes one row per iteration of a scenario execution: the iteration name, the summed users
     * of its testcases, and the summed successes divided by the iteration's duration. For example,
     * 600 successes over a duration of 120 give 5.0 per duration unit.
     */
    public synchronized ArrayList<Trio<String, Integer, Double>> getTPS(
            long executionID) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Trio<String, Integer, Double>> tps = new ArrayList<>();
            // The external execution ID is turned into the entity key by UTPEntitiesGenerator
            // before the lookup.
            UTPScenarioExecution dbExecution
                    = (UTPScenarioExecution) sess.get(
                            UTPScenarioExecution.class,
                            UTPEntitiesGenerator.getScenarioExecutionID(executionID)
                    );

            for (UTPIterationPerExecution dbIteration : dbExecution
                    .getUTPIterationPerExecutionList()) {
                SummaryElement dbGlobal = getChild(
                        dbIteration.getSummary(),
                        UTPEntitiesGenerator.Global
                );
                SummaryElement dbTestcasesHolder = getChild(
                        dbGlobal,
                        UTPEntitiesGenerator.Testcase
                );
                // Successes are kept as a double so that the division below is floating-point.
                double success = 0;
                int users = 0;
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    SummaryElement dbTestcase = dbTcIterSummary
                            .getSummaryElement();
                    List<ResultOnTime> listOfTicks
                            = dbTestcase.getResultOnTimeList();
                    // Unlike getTotalTxT, each testcase is read at the last tick of its own result
                    // list, not at the iteration-wide one.
                    int lastTick = listOfTicks.get(listOfTicks.size() - 1)
                            .getOffset();
                    SummaryManager sm = getSummary(
                            sess,
                            dbTestcase,
                            lastTick,
                            true
                    );
                    if (sm == null) {
                        continue;
                    }
                    success += sm.success;
                    users += sm.users;
                }
                // Integer users and double successes accumulate across all testcases of the
                // iteration before the single division.
                Trio<String, Integer, Double> entries
                        = new Trio(
                                dbIteration.getIterationName()
                                .getDefinitionValue(),
                                users,
                                success / dbIteration.getDuration()
                        );
                tps.add(entries);
            }

            return tps;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Same result as getIterationSummary, but it starts from a SummaryElement ID that is treated
     * directly as the Global element. getChild then finds Testcase under it.
     */
    public synchronized ArrayList<SummaryManager> getSummary(int summaryId,
            boolean serverSideOnly, int offset, boolean msec, String stopType) {
        ArrayList<SummaryManager> iterationSummary = new ArrayList<>();
        Session sess = hibernateUtil.openSession();
        try {
            // The element loaded here must have a Testcase child; otherwise getChild throws and
            // the catch below returns the empty list.
            SummaryElement dbGlobal = (SummaryElement) sess.get(
                    SummaryElement.class,
                    summaryId
            );
            SummaryElement dbTestcase = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (SummaryChildElement dbTcIterSummary
                    : dbTestcase
                    .getSummaryChildElementList()) {
                SummaryManager testcaseSummary = getSummary(
                        sess, dbTcIterSummary,
                        offset, "testcase", msec, stopType
                );
                if (testcaseSummary != null) {
                    iterationSummary.add(testcaseSummary);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. The caller receives whatever testcase
            // summaries were added before the failure, possibly none.
            e.printStackTrace();
            return iterationSummary;
        } finally {
            hibernateUtil.closeSession(sess);
        }
        return iterationSummary;
    }

    /**
     * Gets the testcase summaries of an iteration at the given offset.
     *
     * @param iterationID Integer
     * @param serverSideOnly boolean
     * @param offset the tick to read
     * @param msec whether durations stay in milliseconds
     * @param stopType the level at which children are no longer read
     * @return the testcase summaries
     */
    public synchronized ArrayList<SummaryManager>
            getIterationSummary(int iterationID, boolean serverSideOnly,
                    int offset, boolean msec, String stopType) {

        ArrayList<SummaryManager> iterationSummary = new ArrayList<>();
        Session sess = hibernateUtil.openSession();
        try {
            // There is no catch block here, so a missing iteration or a missing Global/Testcase
            // level propagates to the caller after the session closes.
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class, iterationID
                    );
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcase = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (SummaryChildElement dbTcIterSummary
                    : dbTestcase
                    .getSummaryChildElementList()) {
                // Starts the recursion at testcase level. The stopType argument decides how deep
                // the children go: "testcase" gives no children, "step" gives steps only,
                // "request" gives steps and requests, and "details" gives the full tree.
                SummaryManager testcaseSummary
                        = getSummary(sess, dbTcIterSummary, offset,
                                "testcase", msec, stopType);
                if (testcaseSummary != null) {
                    iterationSummary.add(testcaseSummary);
                }
            }
            return iterationSummary;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Recursive builder. It reads the flat statistics of the linked element, adds the element's
     * name and its Requests and Steps attributes at the offset, and then fills level-specific
     * fields according to type. It descends to the next level (testcase, step, request, details)
     * unless type equals stopType. Children are stored in the summary's children map keyed by
     * their definition ID.
     */
    private SummaryManager getSummary(Session session,
            SummaryChildElement dbElementSummary,
            int offset, String type, boolean msec, String stopType) {

        SummaryElement dbSummary = dbElementSummary.getSummaryElement();
        // The flat overload shown here always returns a new SummaryManager, so this early return
        // passes along null only if that changes.
        SummaryManager summary = getSummary(session, dbSummary, offset, msec);
        if (summary == null) {
            return summary;
        }
        // The display name comes from the link's definition, not from the summary element itself.
        String name = dbElementSummary.getType().getDefinitionValue();
        // Request and step totals are taken only when the attribute and its integer content both
        // exist; otherwise the SummaryManager keeps its initial values.
        SummaryAttribute saRequest = UTPEntitiesGenerator.getAttribute(dbSummary,
                UTPEntitiesGenerator.Requests, offset);
        if (saRequest != null && saRequest.getTypeInt() != null) {
            summary.totalRequest = saRequest.getTypeInt().getContent();
        }
        SummaryAttribute saStep = UTPEntitiesGenerator.getAttribute(dbSummary,
                UTPEntitiesGenerator.Steps, offset);
        if (saStep != null && saStep.getTypeInt() != null) {
            summary.totalSteps = saStep.getTypeInt().getContent();
        }
        // An unrecognised type falls through the switch, so only the common fields above are set.
        switch (type) {
            case "testcase":
                summary.testcaseId = dbSummary.getSummaryElementID();
                summary.testcaseName = name;
                // Comparing type to stopType stops descent at the requested level. For example,
                // stopType "step" still builds step entries but leaves their children empty.
                if (!type.equals(stopType)) {
                    for (SummaryChildElement dbStepChild
                            : dbSummary
                            .getSummaryChildElementList()) {
                        SummaryManager step = getSummary(
                                session, dbStepChild,
                                offset, "step", msec, stopType
                        );
                        // Children are keyed by definition ID, so two children with the same
                        // definition keep only the later one.
                        summary.children.put(
                                dbStepChild.getType().getDefinitionID(),
                                step
                        );
                    }
                }

                int users;
                // A missing Users attribute at this offset counts as zero users.
                SummaryAttribute attr = UTPEntitiesGenerator.getAttribute(dbSummary,
                        UTPEntitiesGenerator.Users, offset);
                if (attr == null) {
                    users
                            = 0;
                } else {
                    users = attr.getTypeInt().getContent();
                }

                summary.users = users;

                break;
            case "step":
                summary.stepName = name;
                // Steps descend into requests under the same stop rule as testcases.
                if (!type.equals(stopType)) {
                    for (SummaryChildElement dbRequestChild
                            : dbSummary
                            .getSummaryChildElementList()) {
                        SummaryManager request = getSummary(
                                session, dbRequestChild,
                                offset, "request", msec, stopType
                        );
                        summary.children.put(
                                dbRequestChild.getType().getDefinitionID(),
                                request
                        );
                    }
                }
                break;
            case "request":
                summary.requestName = name;
                // Requests descend into detail entries, which are the deepest level; a details
                // entry has no case that reads children.
                if (!type.equals(stopType)) {
                    for (SummaryChildElement dbDetailsChild
                            : dbSummary
                            .getSummaryChildElementList()) {
                        SummaryManager details = getSummary(
                                session, dbDetailsChild,
                                offset, "details", msec, stopType
                        );
                        summary.children.put(
                                dbDetailsChild.getType().getDefinitionID(),
                                details
                        );
                    }
                }
                break;
            case "details":
                // Numeric detail names are response codes, the rest are durations
                try {
                    // parseInt is used only as a test. A name such as "404" is stored as a
                    // response code, and any name it rejects is stored as a duration detail
                    // instead.
                    Integer.parseInt(name);
                    summary.responseCode = name;
                } catch (Exception e) {
                    summary.durationDetail = name;
                }
                break;
        }

        return summary;
    }

    /**
     * Gets the custom data operations of a summary element at an offset.
     *
     * @param dbElement the origin summary element ID
     * @param offset The offset to obtain data (Limiting entries to some
     * overtime slice)
     * @return the operation keys and labels, sorted by label
     */
    public synchronized
            ArrayList<Pair<Integer, String>> getSummaryCustomData(
                    int dbElement, int offset) {
        // Opens a session only for the duration of the session-taking overload and closes it even
        // if the query throws.
        Session sess = hibernateUtil.openSession();
        try {
            return getSummaryCustomData(sess, dbElement, offset);
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Gets the summary custom data.
     *
     * @param sess the sess
     * @param dbElement the db element
     * @param offset the offset
     * @return the summary custom data
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Pair<Integer, String>> getSummaryCustomData(Session sess,
            int dbElement, int offset) {
        // Custom-data rows are matched on the origin element and the exact offset, so only that
        // tick's operations are returned.
        List<VCompleteCD> cdList
                = sess.createCriteria(VCompleteCD.class)
                .add(Restrictions.eq("originSummaryElement", dbElement))
                .add(Restrictions.eq("offset", offset))
                .list();
        // Keying the map by operation key removes duplicates; when a key repeats, the label of the
        // later row wins.
        HashMap<Integer, String> data = new HashMap<Integer, String>();
        for (VCompleteCD customData : cdList) {
            data.put(
                    customData.getOperationKey(),
                    customData.getOperationLabel()
            );
        }

        ArrayList<Pair<Integer, String>> resultData
                = new ArrayList<Pair<Integer, String>>();

        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            resultData.add(
                    new Pair<Integer, String>(entry.getKey(), entry.getValue())
            );
        }
        // Orders by label with String.compareTo, which is case-sensitive, so "Zed" sorts before
        // "alpha".
        Collections.sort(resultData, new Comparator<Pair
                <Integer, String>>() {
            @Override
            public int compare(
                    Pair<Integer, String> o1, Pair<Integer, String> o2) {
                return o1.second.compareTo(o2.second);
            }
        }
        );
        return resultData;
    }

    /**
     * Gets the custom data for a summary element .
     *
     * @param sess The hibernate session.
     * @param summaryElement The Summary element ID.
     *
     * @return the custom data
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, HashMap<Integer, Integer>>
            getCustomData(Session sess, int summaryElement) {
        // Unlike getSummaryCustomData, this query has no offset restriction, so values from every
        // tick of the element are merged.
        List<VCompleteCD> list
                = sess.createCriteria(VCompleteCD.class)
                .add(Restrictions.eq("summaryElement", summaryElement))
                .list();

        HashMap<String, HashMap<Integer, Integer>> customDataList
                = new HashMap<String, HashMap<Integer, Integer>>();
        for (VCompleteCD customData : list) {
            String definition = customData.getDefinitionLabel();
            // Groups the rows by definition label, creating each inner map on first sight of a
            // label.
            if (!customDataList.containsKey(definition)) {
                customDataList.put(
                        definition,
                        new HashMap<Integer, Integer>()
                );
            }
            HashMap<Integer, Integer> custData
                    = customDataList.get(definition);
            // Within one label, a repeated operation key keeps the value of the last row read.
            custData.put(
                    customData.getOperationKey(),
                    customData.getValue()
            );
        }

        return customDataList;
    }

    /**
     * Gets the summary.
     *
     *
     * @param sess the sess
     * @param dbElement the db element
     * @param offset the offset
     * @param msec whether durations stay in milliseconds
     * @return the summary
     */
    private SummaryManager getSummary(Session sess,
            SummaryElement dbElement, int offset, boolean msec) {

        // Always returns this object, even when nothing is found. Callers therefore receive zeros
        // or defaults rather than null for a tick with no data.
        SummaryManager sm = new SummaryManager();

        sm.failureCount = 0;

        // Selects the element's result row at exactly this offset. When several match, only the
        // first is used.
        List<ResultOnTime> rotList = sess
                .createCriteria(ResultOnTime.class)
                .add(Restrictions.eq("offset", offset))
                .add(Restrictions.eq("summaryElement", dbElement))
                .list();

        ResultOnTime result = null;
        if (rotList.size() >= 1) {
            result = rotList.get(0);

            // Custom data is attached only when a tick row exists.
            HashMap<String, HashMap<Integer, Integer>> customDataList
                    = getCustomData(
                            sess,
                            dbElement.getSummaryElementID()
                    );

            for (Map.Entry<String, HashMap<Integer, Integer>>
                    customDataEntry : customDataList.entrySet()) {
                HashMap<Integer, Integer>
                        customData = customDataEntry.getValue();

                // Groups with no operations are skipped, so no empty custom-data entry is created.
                if (!customData.isEmpty()) {//if custom data exists
                    // The label is turned back into a definition ID, which keys the custom-data
                    // entry on the SummaryManager.
                    int value = UTPEntitiesGenerator.getDefinitionId(
                            customDataEntry.getKey()
                    );
                    SummaryManager customDataSM = sm.getCustomData(value);
                    customDataSM.customDataName = customDataEntry.getKey();
                    for (Map.Entry<Integer, Integer> customDataKeyPair
                            : customData.entrySet()) {
                        // Each operation key becomes a child whose success field holds the stored
                        // value, reusing the success slot for the custom figure.
                        customDataSM.getChild(customDataKeyPair.getKey()).success
                                = customDataKeyPair.getValue();
                    }
                }
            }
        }
        // With no row at this offset, the result keeps only its defaults and the custom data stays
        // empty.
        if (result == null) {
            return sm;
        }
        // uniqueResult returns null when no row matches and throws when more than one does, so
        // each view is expected to hold at most one row per tick.
        VUsers dbUsers = (VUsers) sess
                .createCriteria(VUsers.class)
                .add(Restrictions.eq(
                                "resultOnTime", result.getResultOnTimeID())
                )
                .uniqueResult();

        // Active users are looked up only when a user row exists for the tick.
        if (dbUsers != null) {
            sm.users = dbUsers.getUsers();
            VActiveUsers dbActiveUsers = (VActiveUsers) sess
                    .createCriteria(VActiveUsers.class)
                    .add(Restrictions.eq(
                                    "resultOnTime", result.getResultOnTimeID())
                    )
                    .uniqueResult();

            sm.activeUsers = dbActiveUsers.getActiveUsers();
        }

        // The success/failure view is read for every tick that has a result row. Its counts
        // overwrite the failure count initialised above.
        VSuccessFailure dbSuccessFailure = (VSuccessFailure) sess
                .createCriteria(VSuccessFailure.class)
                .add(Restrictions.eq(
                                "resultOnTime", result.getResultOnTimeID())
                )
                .uniqueResult();
        sm.success = dbSuccessFailure.getSuccess();
        sm.failureCount = dbSuccessFailure.getFailure();

        // With zero successes the duration and size fields are left unset. getStepsEntries relies
        // on this when it checks success first.
        if (dbSuccessFailure.getSuccess() == 0) {
            return sm;
        }

        VDurationSizePercentil dbDurationSizePercentil
                = (VDurationSizePercentil) sess
                .createCriteria(VDurationSizePercentil.class)
                .add(Restrictions.eq(
                                "resultOnTime", result.getResultOnTimeID())
                )
                .uniqueResult();
        // msec true keeps the stored durations; false divides by 1000, so 2500 becomes 2.5.
        double div;
        if (msec) {
            div = 1;
        } else {
            div = 1000;
        }
        sm.maxDuration = dbDurationSizePercentil.getMaxDuration() / div;
        sm.minDuration = dbDurationSizePercentil.getMinDuration() / div;
        sm.avgDuration = dbDurationSizePercentil.getAvgDuration() / div;
        sm.stdDevDuration = dbDurationSizePercentil.getStdDevDuration() / div;
        sm.duration50 = dbDurationSizePercentil.getMedianDuration() / div;
        sm.durationMode = dbDurationSizePercentil.getModeValueDuration() / div;
        // The three percentile columns map in order to the 85th, 90th and 95th duration fields.
        sm.duration85 = dbDurationSizePercentil.getP1DurationPercentil() / div;
        sm.duration90 = dbDurationSizePercentil.getP2DurationPercentil() / div;
        sm.duration95 = dbDurationSizePercentil.getP3DurationPercentil() / div;

        // Sizes in KB
        sm.maxSize = dbDurationSizePercentil.getMaxSize() / 1024.0;
        // Sizes are divided by 1024.0, so a stored 2048 becomes 2.0.
        sm.minSize = dbDurationSizePercentil.getMinSize() / 1024.0;
        sm.avgSize = dbDurationSizePercentil.getAvgSize() / 1024.0;
        sm.stdDevSize = dbDurationSizePercentil.getStdDevSize() / 1024.0;
        sm.size50 = dbDurationSizePercentil.getMedianSize() / 1024.0;
        sm.sizeMode = dbDurationSizePercentil.getModeValueSize() / 1024.0;
        sm.size85 = dbDurationSizePercentil.getP1SizePercentil() / 1024.0;
        sm.size90 = dbDurationSizePercentil.getP2SizePercentil() / 1024.0;
        sm.size95 = dbDurationSizePercentil.getP3SizePercentil() / 1024.0;
        return sm;
    }

    /**
     * Gets the child.
     *
     * @param father the father
     * @param type the type
     * @return the child
     */
    @SuppressWarnings("unchecked")
    public synchronized SummaryElement getChild(SummaryElement father,
            Definition type) {

        for (SummaryChildElement dbChild : father
                .getSummaryChildElementList()) {
            // Returns the first child whose type definition equals the requested one; any later
            // matches are ignored.
            if (dbChild.getType().equals(type)) {
                return dbChild.getSummaryElement();
            }
        }
        // A missing level is reported as an unchecked exception carrying the NO_DETAILS message,
        // so the callers that navigate Global and Testcase fail rather than return partial data.
        throw new RuntimeException(UTPEntitiesGenerator.NO_DETAILS);
    }

    /**
     * Builds a series of (offset, active users) pairs with one entry per testcase per tick. For
     * example, 3 ticks and 2 testcases give 6 pairs, with each offset appearing twice in a row.
     */
    public synchronized ArrayList<Pair<Integer, Integer>> getIterTotalUsers(
            int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Pair<Integer, Integer>> totalUsers = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            // Ticks are taken from the iteration summary's list. Every testcase is then sampled at
            // each of those offsets, in tick-major order.
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    int users;

                    // The ActiveUsers attribute is read here, not the Users attribute used by the
                    // recursive getSummary.
                    SummaryAttribute attr = UTPEntitiesGenerator
                            .getAttribute(
                                    dbTcIterSummary.getSummaryElement(),
                                    UTPEntitiesGenerator.ActiveUsers,
                                    offset
                            );

                    // A testcase without the attribute at this tick contributes a zero entry
                    // rather than being skipped, so every tick keeps one entry per testcase.
                    if (attr == null) {
                        users = 0;
                    } else {
                        users = attr.getTypeInt().getContent();
                    }

                    totalUsers.add(new Pair(offset, users));
                }
            }
            return totalUsers;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Same tick-by-testcase layout as getIterTotalUsers, but each pair holds the Requests
     * attribute value at that offset.
     */
    public synchronized ArrayList<Pair<Integer, Integer>>
            getIterTotalHits(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Pair<Integer, Integer>> totalUsers = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class, iterationId
                    );
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(), UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal, UTPEntitiesGenerator.Testcase
            );
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    int totalRequests;
                    SummaryAttribute attr = UTPEntitiesGenerator
                            .getAttribute(
                                    dbTcIterSummary.getSummaryElement(),
                                    UTPEntitiesGenerator.Requests,
                                    offset
                            );
                    // A missing Requests attribute is recorded as zero hits for that testcase and
                    // tick.
                    if (attr == null) {
                        totalRequests
                                = 0;
                    } else {
                        totalRequests = attr.getTypeInt().getContent();
                    }
                    totalUsers.add(new Pair(offset, totalRequests));
                }
            }
            return totalUsers;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Same layout as getIterTotalHits, but each request count is divided by its offset as a
     * double. For example, 300 requests at offset 60 give 5.0.
     */
    public synchronized ArrayList<Pair<Integer, Double>>
            getIterAverageHits(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Pair<Integer, Double>> elements = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class, iterationId
                    );
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(), UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal, UTPEntitiesGenerator.Testcase
            );
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    int totalRequests;
                    SummaryAttribute attr = UTPEntitiesGenerator.getAttribute(
                            dbTcIterSummary.getSummaryElement(),
                            UTPEntitiesGenerator.Requests,
                            offset
                    );
                    // A missing Requests attribute gives 0.0 for that entry.
                    if (attr == null) {
                        totalRequests = 0;
                    } else {
                        totalRequests = attr.getTypeInt().getContent();
                    }
                    // The cast happens before the division, so 7 requests at offset 2 yield 3.5
                    // rather than 3.
                    elements.add(
                            new Pair(offset, (double) totalRequests / offset)
                    );
                }
            }
            return elements;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Produces (offset, throughput) pairs with one entry per testcase per tick. The size averages
     * are divided by 1000 and summed, then divided by the offset.
     */
    public synchronized ArrayList<Pair<Integer, Double>>
            getIterTotalThroughput(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();

        try {
            ArrayList<Pair<Integer, Double>> elements = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );
            // This total is declared once, outside both loops, and never reset. Each pair
            // therefore carries the sum of every entry seen so far, across earlier ticks and
            // testcases, divided by the current offset.
            double totalThroughput
                    = 0;
            SummaryElement dbSummaryIteration
                    = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    SummaryAttribute attr = UTPEntitiesGenerator.getAttribute(
                            dbTcIterSummary.getSummaryElement(),
                            UTPEntitiesGenerator.Size, offset
                    );
                    if (attr != null) {
                        // Every stats row of the Size attribute at this tick adds its average
                        // divided by 1000. For example, averages of 2000 and 3000 add 5.0.
                        for (SummaryStatsOnTime sizeData
                                : attr.getSummaryStatsOnTimeList()) {
                            totalThroughput
                                    += sizeData.getAvg() / 1000.0;
                        }
                    }
                    // Continuing the example: a running total of 5.0 at offset 10 gives 0.5. If
                    // the next entry adds 1.0 at offset 20, the pair becomes 6.0 / 20 = 0.3.
                    elements.add(
                            new Pair(offset, totalThroughput / offset)
                    );
                }
            }
            return elements;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Returns (offset, success count) pairs with one per testcase per tick, read from the Success
     * attribute at each offset.
     */
    public synchronized ArrayList<Pair<Integer, Integer>>
            getIterSuccess(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Pair<Integer, Integer>> elements = new ArrayList<>();
            UTPIterationPerExecution dbIteration
                    = (UTPIterationPerExecution) sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );
            // The variable lives outside the loops but is overwritten on every pass, so no value
            // carries over between entries.
            int success
                    = 0;
            SummaryElement dbSummaryIteration
                    = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    SummaryAttribute attr = UTPEntitiesGenerator
                            .getAttribute(
                                    dbTcIterSummary.getSummaryElement(),
                                    UTPEntitiesGenerator.Success,
                                    offset
                            );
                    // A testcase without a Success attribute at this tick is recorded as zero.
                    if (attr != null) {
                        success = attr.getTypeInt().getContent();
                    } else {
                        success = 0;
                    }
                    elements.add(
                            new Pair(offset, success)
                    );
                }
            }
            return elements;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }

    /**
     * Mirrors getIterSuccess but reads the Failures attribute, with the same tick-major,
     * one-pair-per-testcase layout.
     */
    public synchronized ArrayList<Pair<Integer, Integer>>
            getIterFailures(int iterationId) throws Exception {

        Session sess = hibernateUtil.openSession();
        try {
            ArrayList<Pair<Integer, Integer>> elements = new ArrayList<>();
            UTPIterationPerExecution
                    dbIteration = (UTPIterationPerExecution)
                    sess.get(
                            UTPIterationPerExecution.class,
                            iterationId
                    );

            // Assigned fresh for each testcase and tick; no count accumulates.
            int failures = 0;
            SummaryElement dbSummaryIteration = dbIteration.getSummary();
            List<ResultOnTime> listOfTicks
                    = dbSummaryIteration.getResultOnTimeList();
            SummaryElement dbGlobal = getChild(
                    dbIteration.getSummary(),
                    UTPEntitiesGenerator.Global
            );
            SummaryElement dbTestcasesHolder = getChild(
                    dbGlobal,
                    UTPEntitiesGenerator.Testcase
            );
            for (int i = 0; i < listOfTicks.size(); i++) {
                int offset = listOfTicks.get(i).getOffset();
                for (SummaryChildElement dbTcIterSummary
                        : dbTestcasesHolder
                        .getSummaryChildElementList()) {
                    SummaryAttribute attr = UTPEntitiesGenerator
                            .getAttribute(
                                    dbTcIterSummary.getSummaryElement(),
                                    UTPEntitiesGenerator.Failures,
                                    offset
                            );
                    // A missing Failures attribute is recorded as zero failures for that testcase
                    // and tick.
                    if (attr != null) {
                        failures = attr.getTypeInt().getContent();
                    } else {
                        failures = 0;
                    }
                    elements.add(
                            new Pair(offset, failures)
                    );
                }

            }

            return elements;
        } catch (HibernateException ex) {
            throw ex;
        } finally {
            hibernateUtil.closeSession(sess);
        }
    }
}
