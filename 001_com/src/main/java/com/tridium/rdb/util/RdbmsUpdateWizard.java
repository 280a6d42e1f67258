/*
 * Builds and opens a step-by-step wizard that runs unicode and/or timezone update jobs against the
 * databases of an RDBMS network. The two check boxes on the first page choose the route. Unicode
 * goes to its database selection and then its progress page. Timezone goes to its database
 * selection, then a storage-policy choice, then its progress page; when both are chosen, the
 * unicode path runs first. The check boxes, check lists and radio buttons are instance fields, so
 * the router callbacks can read what the user picked on earlier pages. Progress steps are built
 * only inside routers, as the user moves forward, so each updater gets the databases and policy
 * selected at that moment.
 */
package com.tridium.rdb.util;

import com.tridium.rdb.util.history.BHistoryTimezoneUpdater;
import com.tridium.rdb.util.history.BHistoryUnicodeUpdater;
import com.tridium.ui.wizard.step.IWizardView;
import com.tridium.ui.wizard.step.StepArtifact;
import com.tridium.ui.wizard.step.StepModel;
import com.tridium.ui.wizard.step.StepWizardModel;
import com.tridium.ui.wizard.step.WidgetUiHandler;
import com.tridium.ui.wizard.step.WizardStep;
import com.tridium.ui.wizard.step.util.WizardHeaderUiHandler;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.util.Array;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BCheckList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.wizard.BWizard;
import javax.baja.ui.wizard.WizardModel;
import javax.baja.util.Lexicon;

/**
 * Instances come only from make; each holds the widgets whose state the step routers read while
 * the wizard runs.
 */
public class RdbmsUpdateWizard
{
  ///////////////////////////////////////////////////////////////////////
  // Construction
  ///////////////////////////////////////////////////////////////////////
  /**
   * Private Constructor
   */
  private RdbmsUpdateWizard(BWidget owner, BRdbmsNetwork rdbms, Context cx)
  {
    this.owner = owner;
    this.rdbmsNetwork = rdbms;
    this.cx = cx;
  }

  /**
   * Create an RdbmsUpdateWizard object to open the update wizard.
   */
  public static RdbmsUpdateWizard make(BWidget owner, BRdbmsNetwork rdbms, Context cx)
  {
    return new RdbmsUpdateWizard(owner, rdbms, cx);
  }

  ///////////////////////////////////////////////////////////////////////
  // Behavior
  ///////////////////////////////////////////////////////////////////////
  /**
   * Launch the wizard window.
   */
  public CommandArtifact doInvoke()
  {
    // A new wizard model is built on every call and opened over owner; the method returns null
    // once the window is opened.
    BWizard.open(owner, makeWizardModel());
    return null;
  }

  ///////////////////////////////////////////////////////////////////////
  // Private Construction
  ///////////////////////////////////////////////////////////////////////
  private WizardModel makeWizardModel()
  {
    // All four fixed steps are built here, before any router can fire.
    // makeSpecifyTimezonePolicyWidget runs during this setup and assigns stationTzRb, which the
    // storage step's router reads later.
    final WizardStep step1 =
      makeStep(
        STEP1_TITLE,
        STEP1_DESC,
        makeStep1Widget());

    final WizardStep unicodeSelectDbStep =
      makeStep(
        STEP2_UNICODE_TITLE,
        STEP2_UNICODE_DESC,
        makeSelectDbsWidget(unicodeDbList));

    final WizardStep timezoneSelectDbStep =
      makeStep(
        STEP2_TIMEZONE_TITLE,
        STEP2_TIMEZONE_DESC,
        makeSelectDbsWidget(timezoneDbList));

    final WizardStep timezoneStorageStep =
      makeStep(
        STEP3_TIMEZONE_TITLE,
        STEP3_TIMEZONE_DESC,
        makeSpecifyTimezonePolicyWidget());

    // Timezone database selection always leads to the storage-policy page, whichever route reached
    // it.
    timezoneSelectDbStep.setNext(timezoneStorageStep);

    // specify router for the first step
    step1.setRouter(
      new WizardStep.IRouter()
      {
        public WizardStep next(StepArtifact artifact, StepModel model, IWizardView view, Context cx)
        {
          // With neither box checked the router returns step1 itself, so the wizard stays on the
          // first page. With both checked, unicode wins: unicode on and timezone on gives
          // unicodeSelectDbStep.
          return step1UnicodeUpdateCb.isSelected() ? unicodeSelectDbStep :
            (step1TimezoneUpdateCb.isSelected() ? timezoneSelectDbStep : step1);
        }
      }
    );

    // specify router for the second step (first selection step)
    unicodeSelectDbStep.setRouter(
      new WizardStep.IRouter()
      {
        public WizardStep next(StepArtifact artifact, StepModel model, IWizardView view, Context cx)
        {
          // Built here rather than up front so getDbOrdList sees the check-list selection made on
          // the page being left; each advance creates a fresh updater and step.
          final WizardStep unicodeProgressStep =
            makeStep(
              STEP3_UNICODE_TITLE,
              STEP3_UNICODE_DESC,
              makeJobProgressWidget(unicodeDbList, new BHistoryUnicodeUpdater()));

          // When both updates were chosen, the unicode progress step hands off to timezone
          // selection; otherwise no next step is set on it.
          if (step1TimezoneUpdateCb.isSelected())
          {
            unicodeProgressStep.setNext(timezoneSelectDbStep);
          }

          return unicodeProgressStep;
        }
      }
    );

    // specify router for the timezone storage policy step
    timezoneStorageStep.setRouter(
      new WizardStep.IRouter()
      {
        public WizardStep next(StepArtifact artifact, StepModel model, IWizardView view, Context cx)
        {
          BHistoryTimezoneUpdater updater = new BHistoryTimezoneUpdater();
          // Both radio buttons share one toggle group, so when the station button is not selected
          // the policy falls to historyConfigTimeZone.
          updater.setCurrentTimestampStoragePolicy(
            stationTzRb.isSelected() ? BStoredTimeZone.stationTimeZone :
                                       BStoredTimeZone.historyConfigTimeZone);

          final WizardStep timezoneProgressStep =
            makeStep(
              STEP4_TIMEZONE_TITLE,
              STEP4_TIMEZONE_DESC,
              makeJobProgressWidget(timezoneDbList, updater)
            );

          return timezoneProgressStep;
        }
      }
    );

    // The model starts at step1; every other step is reached only through the routers and setNext
    // links above.
    StepModel stepModel = StepModel.make(step1);
    StepWizardModel wizardModel = new StepWizardModel(stepModel, WIZARD_DIALOG_TITLE);

    return wizardModel;
  }

  /**
   * Puts the widget under a header with WIZARD_ICON, the title and the description; the step has
   * no router or next step until the caller sets one.
   */
  private static WizardStep makeStep(String title, String desc, BWidget widget)
  {
    WizardHeaderUiHandler uiHandler = new WizardHeaderUiHandler(
      WIZARD_ICON, title, desc, new WidgetUiHandler(widget));

    WizardStep step = new WizardStep(uiHandler);
    return step;
  }

  private BWidget makeStep1Widget()
  {
    // One column; the BNullWidget fills the cell between the two check boxes.
    BGridPane gp = new BGridPane(1, new BWidget[] { step1UnicodeUpdateCb, new BNullWidget(), step1TimezoneUpdateCb});
    gp.setHalign(BHalign.left);
    gp.setValign(BValign.top);
    BBorderPane bp = new BBorderPane(gp, BInsets.make(10));

    return bp;
  }

  /**
   * Appends one DbEntry per network device to the given check list; with no network nothing is
   * added and the list stays empty.
   */
  private BWidget makeSelectDbsWidget(BCheckList checkList)
  {
    // retrieve list of available databases
    BRdbms[] dbs = getDatabases();

    // populate the check list with available databases
    for (int i = 0; i < dbs.length; i++)
    {
      checkList.addItem(
        DATABASE_ICON,
        new DbEntry(dbs[i].getDisplayName(null), dbs[i].getHandleOrd()));
    }

    BBorderPane bp = new BBorderPane(checkList, BInsets.make(10));
    return bp;
  }

  /**
   * The selection is read from the list at this moment and handed to the updater before it is
   * wrapped in a BJobMonitorPane with the network.
   */
  private BWidget makeJobProgressWidget(BCheckList list, BRdbmsUpdater updater)
  {
    BOrdList dbOrdList = getDbOrdList(list);
    updater.setDatabaseOrds(dbOrdList);

    return new BJobMonitorPane(updater, rdbmsNetwork);
  }

  private BWidget makeSpecifyTimezonePolicyWidget()
  {
    ToggleCommandGroup tcg = new ToggleCommandGroup();
    // The true argument makes the station option selected at first, so the default policy is
    // stationTimeZone.
    stationTzRb = new BRadioButton(tcg, STATION_TIMEZONE_STORAGE, true);
    historyConfigTzRb = new BRadioButton(tcg, HISTORY_CONFIG_TIMEZONE_STORAGE);

    BGridPane gp = new BGridPane(1, new BWidget[] { stationTzRb, historyConfigTzRb});
    gp.setHalign(BHalign.left);
    gp.setValign(BValign.top);
    BBorderPane bp = new BBorderPane(gp, BInsets.make(10));

    return bp;
  }

  private static BOrdList getDbOrdList(BCheckList checkList)
  {
    // Every item in these lists was added by makeSelectDbsWidget as a DbEntry, which is why the
    // cast below holds; with nothing selected the result is an empty BOrdList.
    Object[] selectedEntries = checkList.getSelectedItems();
    Array dbOrds = new Array(BOrd.class);

    for (int i = 0; i < selectedEntries.length; i++)
    {
      DbEntry entry = (DbEntry)selectedEntries[i];
      dbOrds.add(entry.dbOrd);
    }

    // The cast relies on the Array having been created for BOrd.
    return BOrdList.make((BOrd[]) dbOrds.trim());
  }

  private BRdbms[] getDatabases()
  {
    BRdbms[] dbs;
    // A null network yields an empty array, so both selection pages show empty lists and the
    // updaters receive no ords.
    if (rdbmsNetwork == null)
    {
      dbs = new BRdbms[0];
    }
    else
    {
      Array databases = new Array(BRdbms.class);
      // Every device of the network is copied into an Array created for BRdbms, which lets the
      // trimmed result be cast to BRdbms[].
      databases.addAll(rdbmsNetwork.getDevices());
      dbs = (BRdbms[]) databases.trim();
    }
    return dbs;
  }

  ///////////////////////////////////////////////////////////////////////
  // Private DbEntry Class
  ///////////////////////////////////////////////////////////////////////
  private class DbEntry
  {
    /**
     * Pairs a database's display name, returned by toString, with its handle ord, which is the
     * only part getDbOrdList passes on to an updater.
     */
    DbEntry(String displayName, BOrd dbOrd)
    {
      this.displayName = displayName;
      this.dbOrd = dbOrd;
    }

    public String toString()
    {
      return this.displayName;
    }

    private BOrd dbOrd;
    private String displayName;
  }

  ///////////////////////////////////////////////////////////////////////
  // Private Attributes
  ///////////////////////////////////////////////////////////////////////
  private BWidget owner;
  /**
   * May be null, in which case getDatabases reports no databases; it is also handed to each
   * BJobMonitorPane.
   */
  private BRdbmsNetwork rdbmsNetwork;
  private Context cx;

  /**
   * Step titles, descriptions, the dialog title and check-box labels are looked up from this
   * class's lexicon once, when the class loads.
   */
  private static final Lexicon lex = Lexicon.make(RdbmsUpdateWizard.class);

  private static final BImage WIZARD_ICON = BImage.make(BIcon.std("wizard.png"));
  private static final BImage DATABASE_ICON = BImage.make(BIcon.std("database.png"));

  private static final String WIZARD_DIALOG_TITLE = lex.getText("rdb.wizard.dialog.title");

  private static final String STEP1_TITLE = lex.getText("rdb.wizard.step1.title");
  private static final String STEP1_DESC = lex.getText("rdb.wizard.step1.description");

  private static final String STEP2_UNICODE_TITLE = lex.getText("rdb.wizard.step2.unicode.title");
  private static final String STEP2_UNICODE_DESC = lex.getText("rdb.wizard.step2.unicode.description");

  private static final String STEP2_TIMEZONE_TITLE = lex.getText("rdb.wizard.step2.timezone.title");
  private static final String STEP2_TIMEZONE_DESC = lex.getText("rdb.wizard.step2.timezone.description");

  private static final String STEP3_UNICODE_TITLE = lex.getText("rdb.wizard.step3.unicode.title");
  private static final String STEP3_UNICODE_DESC = lex.getText("rdb.wizard.step3.unicode.description");

  private static final String STEP3_TIMEZONE_TITLE = lex.getText("rdb.wizard.step3.timezone.title");
  private static final String STEP3_TIMEZONE_DESC = lex.getText("rdb.wizard.step3.timezone.description");

  private static final String STEP4_TIMEZONE_TITLE = lex.getText("rdb.wizard.step4.timezone.title");
  private static final String STEP4_TIMEZONE_DESC = lex.getText("rdb.wizard.step4.timezone.description");

  /**
   * Read by the routers of step1 and of the unicode selection step to decide which pages follow.
   */
  private BCheckBox step1UnicodeUpdateCb =
    new BCheckBox(lex.getText("rdb.wizard.step1.unicodeCbLabel"));
  private BCheckBox step1TimezoneUpdateCb =
    new BCheckBox(lex.getText("rdb.wizard.step1.timezoneCbLabel"));
  /**
   * Separate lists let each update path keep its own selection, although both are filled from the
   * same devices.
   */
  private BCheckList unicodeDbList = new BCheckList();
  private BCheckList timezoneDbList = new BCheckList();

  /**
   * Assigned only when makeSpecifyTimezonePolicyWidget runs, and null before that.
   */
  private BRadioButton stationTzRb;
  private BRadioButton historyConfigTzRb;

  /**
   * These two radio-button labels are fixed text rather than lexicon lookups.
   */
  private static final String STATION_TIMEZONE_STORAGE =
    "Timestamps are being stored using the station timezone";
  private static final String HISTORY_CONFIG_TIMEZONE_STORAGE =
    "Timestamps are being stored using the history config timezone";
}
