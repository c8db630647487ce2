/*
 * Defines the SQLite schema for the app's stored objects and brings older database files up to it
 * through SQLiteOpenHelper. The framework calls onCreate or onUpgrade on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor. onCreate makes fourteen
 * tables, each with a persistenceKey text column and no declared primary key. onUpgrade adds the
 * columns that later versions introduced, and its last step sends each ALTER through addColumn so
 * that an existing column is printed and skipped.
 */
package com.ralvetro.base.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvetro.base.platform.LogManager;

/**
 * Opens the SQLite file ralvetro.db and builds or migrates its tables. onCreate runs only when the
 * file does not exist yet, and onUpgrade runs only when the stored version is below the one passed
 * to the constructor.
 */
public class DBManager extends SQLiteOpenHelper {

	/**
	 * The framework resolves this name under the app's private databases directory.
	 */
	private static final String DB_FILE_NAME = "ralvetro.db";

	/**
	 * Passes a null cursor factory, so the default cursor is used, and schema version 9. The
	 * framework hands this same number to onUpgrade as newVersion.
	 */
	public DBManager(Context context) {
		super(context, DB_FILE_NAME, null, 9);
	}

	/**
	 * Builds the whole version 9 schema in one pass. SQLiteOpenHelper runs this inside a
	 * transaction, so a failing statement leaves no half-built file and no version stamp.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Already holds IsNotification, ShowUserAgreement, both viewFullReport columns and
		// UserAgreementID, which onUpgrade adds to older files, so a fresh install needs no
		// migration.
		db.execSQL("CREATE TABLE UserMO(userName varchar(255), firstName varchar(255), salutation varchar(255), password varchar(255), userType int, lastAuthenticatedTime varchar(255), conversationKeyList BLOB, persistenceKey varchar(255), notificationConvsKeyList BLOB,SenderId varchar(255),Roles varchar(255),OSType varchar(255),DeviceType varchar(255),AppVersion varchar(255),UserAgreementText varchar(255),IsNotification varchar(255),ShowUserAgreement varchar(255),viewFullReportEmailStatus varchar(255), viewFullReportEmailID varchar(255), UserAgreementID varchar(255))");
		db.execSQL("CREATE TABLE SettingMO(pushEnabled INT, maxDaysStudiesStored FLOAT, serverIP varchar(255), serverPort varchar(10), SSPPort varchar(10), useHTTPS INT, autoLogout INT, autoDelete INT, timeIntervalPushListener INT, autoLogoutTimeInterval FLOAT, showStatusBarNotifications INT, persistenceKey varchar(255))");
		// SQLite maps these declared types to affinities: varchar(255) gets TEXT with no length
		// limit, FLOAT gets REAL, and LONG gets NUMERIC.
		db.execSQL("CREATE TABLE ImageMMO(downloaded INT, sopIUID varchar(255), seriesId varchar(255), seriesUID varchar(255), studyId varchar(255), imageId INT, localFilePath varchar(255), patientFullName varchar(255), patientId varchar(255), patientAge varchar(255), patientSex varchar(255), persistenceKey varchar(255))");
		// Counters and flags default to '0'; under INT affinity that text is stored as integer 0,
		// so an insert that omits them reads back 0 rather than NULL.
		db.execSQL("CREATE TABLE ConversationMO(convId varchar(255), patientName varchar(255), patientSex varchar(255), patientAge varchar(255), patientId varchar(255), patientType varchar(255), cmoveCompleted INT DEFAULT '0', conversationDesc varchar(255), timeStamp varchar(255), medicalObjectPersistenceKey varchar(255), medicalObjectId varchar(255), medicalObjectType INT DEFAULT '0', unreadMessages INT DEFAULT '0', totalMessages INT DEFAULT '0', read INT DEFAULT '0', activitiesKeyList BLOB, utcTimeStamp LONG DEFAULT '0', lastSender varchar(255), convSubject varchar(255), hasMultipleSubscribers INT DEFAULT '0', atleastOneSeriesImageExists INT DEFAULT '0', allSeriesImageExists INT DEFAULT '0', atleastOneSeriesImageExistsOnDevice INT DEFAULT '0', allSeriesImagesExistOnDevice INT DEFAULT '0', receivedFlag INT DEFAULT '0', downloadedFlag INT DEFAULT '0', firstDownloadTimeStamp LONG DEFAULT '0', persistenceKey varchar(255), hasReport INT DEFAULT 0, lastUpdatedUTCTimeStamp LONG DEFAULT 0, convSeverity varchar(255), testNames varchar(255))");
		db.execSQL("CREATE TABLE RadReportMedO(result2 BLOB, orderId INT DEFAULT 0, testId  INT DEFAULT 0, billId INT DEFAULT 0, billNo varchar(255), orderNo varchar(255), registrationNo INT DEFAULT 0, testStatus INT DEFAULT 0, accessionNo INT DEFAULT 0, hspLocationId INT DEFAULT 0, doctorId INT DEFAULT 0, refDoctorId INT DEFAULT 0, orderDateTime varchar(255), verifiedDateAndTime varchar(255), resultDateAndTime varchar(255), utcTimeStamp LONG DEFAULT 0, reportDescription varchar(255), testName varchar(255), testStatusName varchar(255), reportType varchar(255), medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), persistenceKey varchar(255))");
		db.execSQL("CREATE TABLE LabReportMedO(testGroupsList BLOB, addedToMyBoxTimeStamp LONG DEFAULT 0, testGroupReportHTMLMap BLOB, testGroupsNameList BLOB, orderId INT DEFAULT 0, testId  INT DEFAULT 0, billId INT DEFAULT 0, billNo varchar(255), orderNo varchar(255), registrationNo INT DEFAULT 0, testStatus INT DEFAULT 0, accessionNo INT DEFAULT 0, hspLocationId INT DEFAULT 0, doctorId INT DEFAULT 0, refDoctorId INT DEFAULT 0, orderDateTime varchar(255), verifiedDateAndTime varchar(255), resultDateAndTime varchar(255), utcTimeStamp LONG DEFAULT 0, reportDescription varchar(255), testName varchar(255), testStatusName varchar(255), reportType varchar(255), medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), result2 BLOB, htmlContent BLOB, groupReportHTMLMap BLOB, persistenceKey varchar(255),orderStatus varchar(255))");
		// List-valued fields such as seriesIdList sit in single BLOB cells, so callers write and
		// read them as serialized bytes.
		db.execSQL("CREATE TABLE ImageStudyMedO(studyId varchar(255), studyUID varchar(255), utcTimeStamp LONG DEFAULT 0, noOfSeries INT DEFAULT 0, modality varchar(255), institution varchar(255), studyDescription varchar(255), seriesIdList BLOB, jpgAvailable INT DEFAULT 0, conversationIdList BLOB, hasMultipleSubscribers INT DEFAULT 0, atleastOneSeriesImageExists INT DEFAULT 0, allSeriesImageExists INT DEFAULT 0, atleastOneSeriesImageExistsOnDevice INT DEFAULT 0, allSeriesImagesExistOnDevice INT DEFAULT 0, addedToMyBoxTimeStamp LONG DEFAULT 0, pfpActivated INT DEFAULT 0, medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), persistenceKey varchar(255), hasReport INT DEFAULT 0)");
		// sopUIDs is the column that the case 9 migration adds to files at version 8.
		db.execSQL("CREATE TABLE ImageSeriesMedO(studyId varchar(255), studyUID varchar(255), seriesId varchar(255), seriesUID varchar(255), modality varchar(255), institution varchar(255), noOfImages INT DEFAULT 0, seriesDesc varchar(255), priority INT DEFAULT 0, atleastOneImageExistsOnDevice INT DEFAULT 0, imageMMOs BLOB, imagePaths BLOB, medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), persistenceKey varchar(255), htmlReport BLOB, imagesExistOnServer INT DEFAULT 0, hasVideo INT DEFAULT 0 ,instanceHasVideoMap BLOB, sopUIDs BLOB)");
		db.execSQL("CREATE TABLE StudySearchCriteriaMO(patientName varchar(255), patientId varchar(255), studyId varchar(255), modality varchar(255), dateRange varchar(255), noOfPages INT DEFAULT 0, currentPage INT DEFAULT 0, medicalObjectType INT DEFAULT 0, fromDate varchar(255), toDate varchar(255), persistenceKey varchar(255), RecordCount INT DEFAULT 0)");
		db.execSQL("CREATE TABLE LabReportParamMedO(orderId INT DEFAULT 0, testId INT DEFAULT 0, parameter varchar(255), result varchar(255), unit varchar(255), referenceRange varchar(255), normal INT DEFAULT 0, medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), persistenceKey varchar(255))");
		db.execSQL("CREATE TABLE LabTestGroupMedO(paramsList BLOB, orderId INT DEFAULT 0, testId  INT DEFAULT 0, billId INT DEFAULT 0, billNo varchar(255), orderNo varchar(255), registrationNo INT DEFAULT 0, testStatus INT DEFAULT 0, accessionNo INT DEFAULT 0, hspLocationId INT DEFAULT 0, doctorId INT DEFAULT 0, refDoctorId INT DEFAULT 0, orderDateTime varchar(255), verifiedDateAndTime varchar(255), resultDateAndTime varchar(255), utcTimeStamp LONG DEFAULT 0, reportDescription varchar(255), testName varchar(255), testStatusName varchar(255), reportType varchar(255), medicalObjectType INT DEFAULT 0, dateTime varchar(255), patientId varchar(255), patientFullName varchar(255), patientSex varchar(255), patientAge varchar(255), patientType varchar(255), vip  INT DEFAULT 0, timeStamp varchar(255), persistenceKey varchar(255))");
		db.execSQL("CREATE TABLE SearchResultsBean(studyList BLOB, labReportList, radReportList BLOB, reportList BLOB, searchCriteria BLOB, medicalObjectList BLOB, persistenceKey varchar(255))");
		db.execSQL("CREATE TABLE HtmlData(htmlText BLOB, persistenceKey varchar(255))");
		// testStatuses, enableViewReportAccountActivationFlow and isJPGUpdatedFlagRequired match
		// the columns that cases 4, 6 and 7 add on upgrade.
		db.execSQL("CREATE TABLE Configuration(helpDeskHashmap BLOB, persistenceKey varchar(255), testStatuses varchar(255), enableViewReportAccountActivationFlow varchar(255), isJPGUpdatedFlagRequired INT DEFAULT 0)");

	}

	/**
	 * The framework calls this inside its upgrade transaction when the stored version is below 9.
	 * The switch tests newVersion, which here is always 9, so control enters at case 9; cases 2 to
	 * 8 are reached only when the constructor passes a lower number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, an upgrade from version 7 logs "oldVersion : 7 newVersion : 9" before any
		// schema change.
		LogManager.getInstance().writeToLog("UPGRADE DATABASE :  oldVersion : " + oldVersion + " newVersion : " + newVersion);
		// Cases fall through, so the migrations for every later version also run.
		switch (newVersion) {
		case 2:
			LogManager.getInstance().writeToLog("UPGRADE DATABASE : " + newVersion);
			// This ALTER has no try, so if the column already exists the exception leaves
			// onUpgrade, the transaction rolls back and opening the database fails.
			db.execSQL("ALTER TABLE UserMO ADD COLUMN IsNotification varchar(255) DEFAULT 0");
		case 3:
			LogManager.getInstance().writeToLog("UPGRADE DATABASE : " + newVersion);
			// When a version 1 file enters at case 3, case 2 was skipped, so IsNotification is
			// added here. The catch lets the two ALTERs below still run if it exists.
			if (oldVersion == 1) {
				try {
					db.execSQL("ALTER TABLE UserMO ADD COLUMN IsNotification varchar(255) DEFAULT 0");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e);
				}
			}
			db.execSQL("ALTER TABLE UserMO ADD COLUMN ShowUserAgreement varchar(255) DEFAULT 0");
			db.execSQL("ALTER TABLE StudySearchCriteriaMO ADD COLUMN RecordCount INT DEFAULT 0");
		// From version 1 all three earlier columns are tried in one block. From version 2 only the
		// two that version 3 introduced are added, without a guard. From version 3 neither branch
		// runs.
		case 4:
			if (oldVersion == 1) {
				// Once one statement in this try throws, the rest of the block is skipped, so a
				// failure on IsNotification leaves the next two columns unattempted.
				try {
					db.execSQL("ALTER TABLE UserMO ADD COLUMN IsNotification varchar(255) DEFAULT 0");
					db.execSQL("ALTER TABLE UserMO ADD COLUMN ShowUserAgreement varchar(255) DEFAULT 0");
					db.execSQL("ALTER TABLE StudySearchCriteriaMO ADD COLUMN RecordCount INT DEFAULT 0");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e);
				}
			} else if (oldVersion == 2) {
				db.execSQL("ALTER TABLE UserMO ADD COLUMN ShowUserAgreement varchar(255) DEFAULT 0");
				db.execSQL("ALTER TABLE StudySearchCriteriaMO ADD COLUMN RecordCount INT DEFAULT 0");
			}
			LogManager.getInstance().writeToLog("UPGRADE DATABASE : " + newVersion);
			// A DEFAULT 0 on a varchar column fills existing rows with 0, which TEXT affinity
			// stores as the text '0'.
			db.execSQL("ALTER TABLE Configuration ADD COLUMN testStatuses varchar(255) DEFAULT 0");
			db.execSQL("ALTER TABLE LabReportMedO ADD COLUMN orderStatus varchar(255) DEFAULT 0");
		// Catches any Exception, not only SQL errors, and then falls through to case 6.
		case 5:
			try {
				db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailStatus varchar(255)");
				db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailID varchar(255)");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e);
			}
		case 6:
			// The three statements share one try. If case 5 already added
			// viewFullReportEmailStatus, the first statement throws and the Configuration column
			// is not reached.
			try {
				db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailStatus varchar(255)");
				db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailID varchar(255)");
				db.execSQL("ALTER TABLE Configuration ADD COLUMN enableViewReportAccountActivationFlow varchar(255)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		// A file at version 6 needs only isJPGUpdatedFlagRequired. Any other old version tries all
		// four later columns, and stops at the first one that already exists.
		case 7:
			try {
				if (oldVersion == 6) {
					db.execSQL("ALTER TABLE Configuration ADD COLUMN isJPGUpdatedFlagRequired INT DEFAULT 0");
				} else {
					db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailStatus varchar(255)");
					db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailID varchar(255)");
					db.execSQL("ALTER TABLE Configuration ADD COLUMN enableViewReportAccountActivationFlow varchar(255)");
					db.execSQL("ALTER TABLE Configuration ADD COLUMN isJPGUpdatedFlagRequired INT DEFAULT 0");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 8:
			// A file at version 7 lacks only UserAgreementID. Every other old version retries the
			// version 4 and later columns.
			if (oldVersion == 7) {
				try {
					db.execSQL("ALTER TABLE UserMO ADD COLUMN UserAgreementID varchar(255)");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// The version 4 columns and the later ones sit in separate try blocks, so a
				// failure in the first group does not stop the second.
				try {
					db.execSQL("ALTER TABLE Configuration ADD COLUMN testStatuses varchar(255) DEFAULT 0");
					db.execSQL("ALTER TABLE LabReportMedO ADD COLUMN orderStatus varchar(255) DEFAULT 0");
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailStatus varchar(255)");
					db.execSQL("ALTER TABLE UserMO ADD COLUMN viewFullReportEmailID varchar(255)");
					db.execSQL("ALTER TABLE Configuration ADD COLUMN enableViewReportAccountActivationFlow varchar(255)");
					db.execSQL("ALTER TABLE Configuration ADD COLUMN isJPGUpdatedFlagRequired INT DEFAULT 0");
					db.execSQL("ALTER TABLE UserMO ADD COLUMN UserAgreementID varchar(255)");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		case 9:
			// A version 8 file is one step behind and gets only sopUIDs. For example, oldVersion 5
			// takes the else branch: the columns it already has print errors, and the missing
			// ones, such as UserAgreementID and sopUIDs, are added.
			if (oldVersion == 8) {
				addColumn(db, "ALTER TABLE ImageSeriesMedO ADD COLUMN sopUIDs BLOB");
			} else {
				// Any other stored version attempts every column added since version 1. Each is
				// added on its own, so one that already exists does not stop the others.
				addColumn(db, "ALTER TABLE UserMO ADD COLUMN IsNotification varchar(255) DEFAULT 0");
				addColumn(db, "ALTER TABLE UserMO ADD COLUMN ShowUserAgreement varchar(255) DEFAULT 0");
				addColumn(db, "ALTER TABLE StudySearchCriteriaMO ADD COLUMN RecordCount INT DEFAULT 0");
				addColumn(db, "ALTER TABLE Configuration ADD COLUMN testStatuses varchar(255) DEFAULT 0");
				addColumn(db, "ALTER TABLE LabReportMedO ADD COLUMN orderStatus varchar(255) DEFAULT 0");
				addColumn(db, "ALTER TABLE UserMO ADD COLUMN viewFullReportEmailStatus varchar(255)");
				addColumn(db, "ALTER TABLE UserMO ADD COLUMN viewFullReportEmailID varchar(255)");
				addColumn(db, "ALTER TABLE Configuration ADD COLUMN enableViewReportAccountActivationFlow varchar(255)");
				addColumn(db, "ALTER TABLE Configuration ADD COLUMN isJPGUpdatedFlagRequired INT DEFAULT 0");
				addColumn(db, "ALTER TABLE UserMO ADD COLUMN UserAgreementID varchar(255)");
				addColumn(db, "ALTER TABLE ImageSeriesMedO ADD COLUMN sopUIDs BLOB");
			}
			// Ends the switch after the newest step. A newVersion with no matching case, such as 1
			// or 10, runs no migration at all.
			break;
		}
	}

	/** Runs one ALTER TABLE ... ADD COLUMN; a column that is already there is left as it is. */
	private static void addColumn(SQLiteDatabase db, String sql) {
		// Catches only android.database.SQLException, which SQLiteException extends. A
		// duplicate-column error is printed and the caller moves on, while other runtime
		// exceptions still propagate out of onUpgrade.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
