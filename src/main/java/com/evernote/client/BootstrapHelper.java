/*
 * Reads bootstrap server settings and copies a chosen bootstrap profile's settings into an
 * account. loadBootstrap fills the shared static config from a JSON file named bootstrap in the
 * storage directory, or from fixed stage servers on test builds. updateBootstrapForAccount asks a
 * BootstrapSession for the server's profiles, picks one, and hands it to applyBootstrapProfile,
 * which writes the settings into the account info, commits them and stamps a profile-update
 * version so later calls return early. applyBootstrapProfile records the server URL only after
 * loadBootstrap has filled the shared config. The profile-count checks and the toggle read and
 * change the selection held by the BootstrapManager singleton.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;

import app.config.AppConfig;
import api.auth.BootstrapProfile;
import api.auth.BootstrapSettings;
import api.auth.LocalizedString;
import logging2.TagLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper functions for bootstrap settings
 */
public class BootstrapHelper {

	protected static final TagLogger logger = TagLogger.forClass(BootstrapHelper.class);

	/**
	 * Holds the two bootstrap server URLs and an optional locale; every field stays null until a
	 * setter fills it, so callers must handle null.
	 */
	public static class BootstrapConfig {
		private String intlServerUrl;
		private String chinaServerUrl;
		private Locale locale;

		public String getChinaServerUrl() {
			return chinaServerUrl;
		}

		public String getIntlServerUrl() {
			return intlServerUrl;
		}

		public Locale getLocale() {
			return locale;
		}

		/**
		 * The server of the selected service: the China server while the China profile is
		 * selected (or no profile is), else the international one. Null when the config has none.
		 */
		public String getServiceUrl() {
			return BootstrapManager.getInstance().isChinaOrDefault() ? chinaServerUrl : intlServerUrl;
		}

		public void setChinaServerUrl(String u) {
			chinaServerUrl = u;
		}

		public void setIntlServerUrl(String u) {
			intlServerUrl = u;
		}

		/**
		 * A null language leaves the locale unchanged, and a null country gives a language-only
		 * locale; for example, language zh with country CN gives zh_CN.
		 */
		public void setLocale(String lang, String country) {
			if (lang != null) {
				if (country != null) {
					locale = new Locale(lang, country);
				} else {
					locale = new Locale(lang);
				}
			}
		}

	}

	/**
	 * Shared across callers: it is null until loadBootstrap first runs, each later load replaces
	 * it with a new object, and applyBootstrapProfile reads it to decide whether to record the
	 * server URL.
	 */
	public static BootstrapConfig bootstrap;

	/**
	 * Get an English or Chinese description string that a user can read, based on the phone locale.
	 */
	public static String localize(LocalizedString ls) {
		if (ls == null) {
			return null;
		}

		// Only the language part is compared, so any locale whose language is zh gets the Chinese
		// text and every other language falls back to English.
		String locale = Evernote.getAppContext().getResources().getConfiguration().locale.getLanguage();
		if (locale.equals("zh")) {
			return ls.getZh();
		}
		return ls.getEn();
	}

	public static boolean hasProfiles() {
		BootstrapSession.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapInfoWrapper();
		// True only when the result, its info and its profile list are all present and the list
		// has at least one entry.
		return !(bootstrapResult == null
				|| bootstrapResult.getBootstrapInfo() == null
				|| bootstrapResult.getBootstrapInfo().getProfiles() == null
				|| bootstrapResult.getBootstrapInfo().getProfiles().size() == 0);
	}

	public static boolean isBootstrapMissing() {
		boolean bootstrapExists = false;
		try {
			final File configFile = new File(ServiceLocator.file().getStorageStatus(), "bootstrap");
			// Any exception while resolving the storage directory leaves bootstrapExists false, so
			// the method then reports the file as missing.
			bootstrapExists = configFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return !bootstrapExists;
	}

	/**
	 * Debugging/logging helpers
	 */
	public static String describeProfile(final BootstrapProfile profile) {
		if (profile == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(profile.getName());
		sb.append(" ");
		// Gives the profile name followed by its service host, or a placeholder when the profile
		// has no settings.
		sb.append(profile.getSettings() != null ? profile.getSettings().getServiceHost() : "no settings?");
		return sb.toString();
	}

	/**
	 * Try to load the bootstrap config
	 *
	 * @return loaded or default config
	 */
	public static synchronized BootstrapConfig loadBootstrap() {
		// A fresh config is made before anything is read, so values from an earlier load never
		// survive a later load that fails or finds an empty file.
		bootstrap = new BootstrapConfig();

		String testBuild = AppConfig.getInstance(Evernote.getAppContext()).getRawProperty("testBuild");

		// Any non-empty testBuild property skips the file: both fixed stage servers are used and
		// no locale is set.
		if (!TextUtils.isEmpty(testBuild)) {
			bootstrap.setIntlServerUrl("https://stage.evernote.com");
			bootstrap.setChinaServerUrl("https://stage.obnevio.com");
			return bootstrap;
		}

		FileReader configFile = null;

		try {
			final File file = new File(ServiceLocator.file().getStorageStatus(), "bootstrap");
			configFile = new FileReader(file);
			final char[] buffer = new char[1024];
			StringBuilder json = new StringBuilder();
			int read;
			// Reads the whole file in 1024-char chunks, so files longer than the buffer are still
			// read in full.
			while ((read = configFile.read(buffer)) != -1) {
				json.append(buffer, 0, read);
			}
			// An empty file leaves every config field null.
			if (json.length() > 0) {
				final String jsonString = json.toString();
				logger.info("bootstrap json: " + jsonString);
				JSONObject o = new JSONObject(jsonString);
				try {
					// getString throws when the key is absent; each key has its own catch so a
					// missing intl entry does not stop china or lang from being read.
					String temp = o.getString("intl");
					logger.info("intl server url=" + temp);
					if (temp != null) {
						if (!temp.contains("http")) {
							temp = "https://" + temp;
						}
						bootstrap.setIntlServerUrl(temp);
					}
				} catch (JSONException e) {
					logger.warn("Error parsing JSON", e);
				}

				try {
					String temp = o.getString("china");
					logger.info("china server url=" + temp);
					if (temp != null) {
						if (!temp.contains("http")) {
							temp = "https://" + temp;
						}
						bootstrap.setChinaServerUrl(temp);
					}
				} catch (JSONException e) {
					logger.warn("Error parsing JSON", e);
				}

				try {
					final String lang = o.optString("lang");
					logger.info("lang=" + lang);
					if (!TextUtils.isEmpty(lang)) {    // country is required for a locale set
						// The country must be present when a language is given; if it is missing,
						// getString throws and no locale is set at all.
						final String country = o.getString("country");
						logger.info("country=" + country);
						bootstrap.setLocale(lang, country);
					}
				} catch (JSONException e) {
					logger.warn("Error parsing JSON", e);
				}

			}
		} catch (FileNotFoundException e) {
			logger.debug("bootstrap file does not exist, using default location.");
		} catch (IOException e) {
			logger.error("Unable to read bootstrap file.", e);
		} catch (Exception e) {
			logger.error("Error in bootstrap file format", e);
		} finally {
			// The reader is closed on every path, including parse failures, and any error from
			// close is ignored.
			try {
				if (configFile != null) {
					configFile.close();
				}
			} catch (Exception e) {
			}
		}

		return bootstrap;
	}


	public static boolean applyBootstrapProfile(final Context ctx, final AppAccountInfo info, final BootstrapProfile profile, final String bootstrapServerUrl) {
		logger.debug("setAccountBootstrapProfile()::info" + info.getUserId() + "::bootstrapServerUrl=" + bootstrapServerUrl + "::profile=" + profile.getName());

		BootstrapSettings settings = profile.getSettings();

		/** Record the server url when it is one of the configured bootstrap servers. */
		if (null != bootstrap && null != bootstrapServerUrl && (bootstrapServerUrl.equals(bootstrap.getIntlServerUrl()) || bootstrapServerUrl.equals(bootstrap.getChinaServerUrl()))) {
			info.setServerUrl(bootstrapServerUrl, 0, false);
		}

		/** Update basic profile items */
		info.setProfileName(profile.getName(), false);        //profileName
		String serviceHost = settings.getServiceHost();
		info.setServiceHost(serviceHost, false);    //serviceHost
		// The raw host is stored as serviceHost above; only the service URL gets the sign-in
		// scheme, and a host that already starts with http is used as it is.
		if (serviceHost != null && !serviceHost.startsWith("http")) {    //bootstrapServiceUrl, with the scheme sign-in uses
			serviceHost = EvernoteService.getServiceScheme() + serviceHost;
		}

		//set the internal web view url
		final String webUiUrl = settings.getWebUiUrl();

		// An empty web UI URL leaves the previously stored value in place instead of clearing it.
		if (!TextUtils.isEmpty(webUiUrl)) {
			info.setWebUiUrl(webUiUrl, false);
		}

		info.setServiceUrl(serviceHost, false);    //notestoreService
		info.setEmailDomain(settings.getAccountEmailDomain(), false);    //accountEmailDomain
		info.setMarketingUrl(settings.getMarketingUrl(), false);        //bootstrapMarketingUrl
		info.setSupportUrl(settings.getSupportUrl(), false);    //bootstrapSupportUrl
		info.setCardscanUrl(settings.getCardscanUrl(), false);    //cardscanUrl
		info.setFacebookEnabled(settings.isEnableFacebookSharing(), false);    //enableFacebookSharing
		info.setTwitterEnabled(settings.isEnableTwitterSharing(), false);    //enableTwitterSharing
		info.setAlneMexEnabled(settings.isEnableSingleAlneMex(), false);    //enableSingleAlneMex
		info.setNotebookSharingEnabled(settings.isEnableSharedNotebooks(), false);    //enableSharedNotebooks
		info.setGiftSubscriptionsEnabled(settings.isEnableGiftSubscriptions(), false);    //enableGiftSubscriptions
		info.setSponsoredAccountsEnabled(settings.isEnableSponsoredAccounts(), false);    //enableSponsoredAccounts

		try {
			// Stores the same constant that updateBootstrapForAccount compares against, so once a
			// profile has been applied, later updates return early; a failure here is logged and
			// the other settings are still committed.
			info.setProfileUpdateVersion(2026248, false);
		} catch (Exception e) {
			logger.error("error getting app version to set for bootstrap caching", e);

		}

		info.commit();    //here's where we preserve the changes above

		logger.debug("setAccountBootstrapProfile() resulting AppAccountInfo=" + info);
		return true;
	}


	public static boolean toggleSetting() {
		// Selected index 0 switches to 1, and any other index switches to 0; for example, 2
		// becomes 0.
		int profileIndex = BootstrapManager.getInstance().getSelectedIndex() == 0 ? 1 : 0;
		BootstrapManager.getInstance().selectBootstrapProfile(profileIndex);
		return true;
	}

	public static boolean updateBootstrapForAccount(Context ctx, AppAccountInfo info) throws ClientVersionChecker.UnsupportedClientVersionException {

		if (info == null) {
			logger.error("updateBootstrapInfoForAccount() info is null");
			return false;
		}

		try {
			final int oldVersion = info.getProfileUpdateVersion();
			// A matching stored version means this profile was already applied, so no network
			// request is made; an error while reading the version is logged and the update goes
			// ahead.
			if (oldVersion == 2026248) {
				return false;
			}
		} catch (Exception e) {
			logger.error("error getting app version to set for bootstrap updating", e);

		}

		final String currentProfileName = info.getProfileName();

		String accountServiceUrl = null;
		boolean profileWasntAlreadySet = false;
		if (TextUtils.isEmpty(currentProfileName)) {

			profileWasntAlreadySet = true;
			logger.error("updateBootstrapInfoForAccount() current bootstrap profile name is not set");

			// With no stored profile name, the stage URL is kept only if the account already uses
			// it; otherwise the null value makes the account's server URL be used below.
			if ("https://stage.evernote.com".equals(info.getServiceUrl())) {
				accountServiceUrl = "https://stage.evernote.com";
			} else {
				accountServiceUrl = null;
			}

		}

		logger.debug("updateBootstrapInfoForAccount() attempt to update info before=" + info);

		final String urlToUse = accountServiceUrl == null ? info.getServerUrl() : accountServiceUrl;
		BootstrapSession bs = new BootstrapSession(
				urlToUse, 0,
				Locale.getDefault());
		try {
			final BootstrapSession.BootstrapResult result = bs.getBootstrapInfo();

			if (result == null || result.getBootstrapInfo() == null) {
				logger.error("updateBootstrapInfoForAccount() bootstrapInfo is null");
				return false;
			}

			final List<BootstrapProfile> profiles = result.getBootstrapInfo().getProfiles();

			if (profiles != null) {

				for (BootstrapProfile p : profiles) {

					boolean needToUpdate = false;

					// With no stored name, the first profile not named as the China one is
					// applied; otherwise the first profile whose name matches, ignoring case, is
					// applied. If none matches, the method returns false.
					if (profileWasntAlreadySet) {
						// Without a stored profile name, take the first profile that is not the China one.
						if ("Evernote-China".equals(p.getName())) {
							continue;
						}
						needToUpdate = true;
					} else {
						if (currentProfileName.equalsIgnoreCase(p.getName())) {
							needToUpdate = true;
						}
					}

					if (needToUpdate) {
						applyBootstrapProfile(ctx, info, p, result.getServiceUrl());
						logger.debug("updateBootstrapInfoForAccount() success! " + info);
						return true;
					}
				}

			} else {
				logger.error("updateBootstrapInfoForAccount() profiles is null");
			}

		} catch (ClientVersionChecker.UnsupportedClientVersionException exc) {
			throw exc;
		} catch (Exception e) {
			logger.error("updateBootstrapInfoForAccount() failed", e);
		}

		return false;
	}

	/**
	 * The bootstrap setting (the profile toggle) is on offer while there is a profile to switch to.
	 */
	public static boolean isSettingEnabled() {
		return hasMultipleProfiles();
	}

	/**
	 * Unlike hasProfiles, this needs at least two profiles, so the toggle has somewhere to switch
	 * to.
	 */
	public static boolean hasMultipleProfiles(){
		BootstrapSession.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapInfoWrapper();
		return !(bootstrapResult == null
				|| bootstrapResult.getBootstrapInfo() == null
				|| bootstrapResult.getBootstrapInfo().getProfiles() == null
				|| bootstrapResult.getBootstrapInfo().getProfiles().size() <= 1);
	}

}
