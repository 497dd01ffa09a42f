/*
 * Holds the catalog of features shown for each service level and answers lookups against it. A
 * static initializer fills four per-level lists and three per-level maps once, at class
 * initialization, choosing some entries from the active account's extended-features flag and the
 * showAdsInPricingTier config value, which are read only there. The list getters return what
 * CollectionUtils.copyList gives for a static list, the Prioritized variants pass that through
 * moveFeatureToFront to put one requested feature first, and the membership checks scan those
 * lists by featureClass. Map lookups, the minimum-level choice and the tier colors build on the
 * same data.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import account2.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ServiceLocator;
import config.ConfigManager;
import logging2.TagLogger;
import tier.launch.TierCarouselLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceLevelFeatures {
	protected static final TagLogger LOG = TagLogger.forTag(ServiceLevelFeatures.class.getSimpleName());
	/**
	 * Per-level feature lists in display order, empty until the static initializer fills them; PRO
	 * has a list but no map.
	 */
	private static List<Feature> basicFeatures = new ArrayList<>();
	private static List<Feature> plusFeatures = new ArrayList<>();
	private static List<Feature> premiumFeatures = new ArrayList<>();
	private static List<Feature> proFeatures = new ArrayList<>();
	/**
	 * Lookup maps keyed by featureClass, each filled with the same nine keys in the static
	 * initializer; getFeatureForServiceLevel falls back to the basic map for levels without their
	 * own.
	 */
	private static Map<String, Feature> basicFeatureMap = new HashMap<>();
	private static Map<String, Feature> plusFeatureMap = new HashMap<>();
	private static Map<String, Feature> premiumFeatureMap = new HashMap<>();
	/**
	 * Fixed, unmodifiable list of ten features, each tagged with its level, built by an anonymous
	 * ArrayList subclass whose instance initializer adds the entries; getAllFeaturesPrioritized
	 * returns it directly or reorders a copy, because moveFeatureToFront cannot change it in
	 * place.
	 */
	public static final List<Feature> allFeatures = Collections.unmodifiableList(
			new ArrayList<Feature>() {
				{
					add(new Feature("DEVICE_COUNT", R.string.device_count_feature, -1, -1, ServiceLevel.BASIC));
					add(new Feature("QUOTA_LEVEL", R.string.personal_storage_feature, -1, -1, ServiceLevel.BASIC));
					add(new Feature("OFFLINE", R.string.offline_feature, -1, -1, ServiceLevel.PLUS));
					add(new Feature("EMAIL", R.string.email_to_evernote_feature, -1, -1, ServiceLevel.PLUS));
					add(new Feature("SEARCH", R.string.advanced_search_feature, -1, -1, ServiceLevel.PREMIUM));
					add(new Feature("PRESENTATION", R.string.ink_to_text_feature, -1, -1, ServiceLevel.PREMIUM));
					add(new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_feature, -1, -1, ServiceLevel.PREMIUM));
					add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, ServiceLevel.PREMIUM));
					add(new Feature("NOTE_VERSIONING", R.string.note_history_feature, -1, -1, ServiceLevel.PREMIUM));
					add(new Feature("CONTEXT", R.string.context_feature, -1, -1, ServiceLevel.PREMIUM));
				}
			});
	/**
	 * Shared instances that the static initializer adds to several tier lists, so one object
	 * appears in more than one list; Feature's fields are final, so no list changes it for
	 * another. They are declared above the static block, so they are already set when it reads
	 * them.
	 */
	private static final Feature passcodeFeature = new Feature("PASSCODE", R.string.passcode_feature, R.string.passcode_feature_subtitle, R.string.passcode_feature_description);
	private static final Feature shareFeature = new Feature("SHARE", R.string.share_feature, R.string.share_feature_subtitle, R.string.share_feature_description);
	private static final Feature emailFeature = new Feature("EMAIL", R.string.email_to_evernote_feature, R.string.email_to_evernote_feature_subtitle, R.string.email_to_evernote_feature_description);
	private static final Feature templateFeature = new Feature("TEMPLATE", R.string.note_template_feature, R.string.note_template_feature_subtitle, R.string.note_template_feature_description, true);
	private static final Feature multiPlatformFeature = new Feature("MULTI_PLATFORM", R.string.multiplatform_feature, R.string.multiplatform_feature_subtitle, R.string.multiplatform_feature_description);
	private static final Feature offlineFeature = new Feature("OFFLINE", R.string.offline_feature_title, R.string.offline_feature_subtitle, R.string.offline_feature_description);
	private static final Feature noAdsFeature = new Feature("NO_ADS", R.string.no_ads_feature_subtitle, R.string.no_ads_feature, R.string.no_ads_feature_description);
	private static final Feature boutiqueBookReadingFeature = new Feature("BOUTIQUE_BOOK_READING", R.string.boutique_book_reading_feature_subtitle, R.string.boutique_book_reading_feature, R.string.boutique_book_reading_feature_description);
	private static final Feature cooperationSpaceFeature = new Feature("COOPERATION_SPACE", R.string.cooperation_space_feature_subtitle, R.string.cooperation_space_feature, R.string.cooperation_space_feature_description, true);
	private static final Feature moreCooperationSpaceSizeFeature = new Feature("MORE_COOPERATION_SPACE_SIZE", R.string.more_cooperation_space_feature_subtitle, R.string.more_cooperation_space_feature, R.string.cooperation_space_feature_description, true);
	private static final Feature proTaskFeature = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_subtitle, R.string.pro_task_feature_description, true);
	/**
	 * The three device-count features are separate instances; plus and premium carry identical
	 * arguments, so they compare equal under Feature.equals, and proFeatures reuses
	 * premiumDeviceCountFeature rather than a fourth one.
	 */
	private static Feature basicDeviceCountFeature = new Feature("DEVICE_COUNT", R.string.device_count_feature_two_devices, R.string.device_count_feature_two_devices_title, R.string.device_count_feature_description);
	private static Feature plusDeviceCountFeature = new Feature("DEVICE_COUNT", R.string.device_count_feature_more_than_two_devices, R.string.more_than_two_devices_title, R.string.device_count_feature_more_devices_description);
	private static Feature premiumDeviceCountFeature = new Feature("DEVICE_COUNT", R.string.device_count_feature_more_than_two_devices, R.string.more_than_two_devices_title, R.string.device_count_feature_more_devices_description);

	/**
	 * The Prioritized variant reorders the returned list in place with iterator removal and add(0,
	 * ...), so the result of copyList must allow both.
	 */
	public static List<Feature> getBasicFeatures() {
		return CollectionUtils.copyList(basicFeatures);
	}

	/**
	 * Example with extended features off: the basic list is [DEVICE_COUNT, QUOTA_LEVEL, OCR_IMAGE,
	 * MULTI_PLATFORM, SHARE, PASSCODE], and "SHARE" gives [SHARE, DEVICE_COUNT, QUOTA_LEVEL,
	 * OCR_IMAGE, MULTI_PLATFORM, PASSCODE]; an unknown or null class leaves the order as it is.
	 */
	public static List<Feature> getBasicFeaturesPrioritized(final String featureClass) {
		return moveFeatureToFront((getBasicFeatures()), featureClass);
	}

	/**
	 * Reorders only when featureClass is non-empty and the level's own list holds it; a null
	 * level, PRO, or any level other than BASIC, PLUS and PREMIUM fails that test, so those always
	 * get allFeatures in its fixed order.
	 */
	public static List<Feature> getAllFeaturesPrioritized(final ServiceLevel serviceLevel, @Nullable final String featureClass) {
		if (!TextUtils.isEmpty(featureClass) && serviceLevelContainsFeature(serviceLevel, featureClass)) {
			// The level's list and allFeatures differ. For PREMIUM with "SEARCH" the copy becomes
			// [SEARCH, DEVICE_COUNT, QUOTA_LEVEL, OFFLINE, EMAIL, PRESENTATION, ...]. For PREMIUM
			// with "TEMPLATE" the check passes, but allFeatures has no TEMPLATE entry, so the copy
			// comes back in its original order.
			final List<Feature> copy = new ArrayList<>(allFeatures);
			return moveFeatureToFront(copy, featureClass);
		} else {
			// Callers get the shared unmodifiable list here, so any attempt to change it throws
			// UnsupportedOperationException.
			return allFeatures;
		}
	}

	/**
	 * Picks the level's prioritized list; serviceLevel must be non-null, since a switch on a null
	 * enum throws NullPointerException.
	 */
	public static List<Feature> getFeaturesForServiceLevel(final ServiceLevel serviceLevel, final String featureClass) {
		List<Feature> featureList;
		switch (serviceLevel) {
			case BASIC:
				featureList = getBasicFeaturesPrioritized(featureClass);
				break;
			case PLUS:
				featureList = getPlusFeaturesPrioritized(featureClass);
				break;
			case PREMIUM:
				featureList = getPremiumFeaturesPrioritized(featureClass);
				break;
			case PRO:
				featureList = getProFeaturesPrioritized(featureClass);
				break;
			// Levels without a list here, such as BUSINESS, fall through to null and are replaced
			// by an empty list below.
			default:
				featureList = null;
		}
		// Callers always receive a non-null list: a null or empty result is swapped for a new
		// empty ArrayList after a warning.
		if (featureList == null || featureList.isEmpty()) {
			LOG.warn("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list");
			featureList = new ArrayList<>();
		}
        return featureList;
	}

	// Moves the first feature of the given class to the head of the list, in place.
	private static List<Feature> moveFeatureToFront(final List<Feature> list, final String featureClass) {
		// A null class returns the list untouched, and the same list object is returned in every
		// case. Only the first match moves, so later duplicates stay where they are. Example: [A,
		// B, C] with "C" becomes [C, A, B], and with "D" nothing is found and the order is kept.
		if (featureClass != null) {
			final Iterator<Feature> iterator = list.iterator();
			Feature found = null;
			while (iterator.hasNext()) {
				final Feature next = iterator.next();
				if (next.featureClass.equals(featureClass)) {
					found = next;
					// Removing through the iterator and breaking at once avoids the
					// ConcurrentModificationException a direct list.remove inside the loop would
					// risk; the insert at index 0 happens only after iteration ends.
					iterator.remove();
					break;
				}
			}
			if (found != null) {
				list.add(0, found);
			}
		}
		return list;
	}

	public static List<Feature> getPlusFeatures() {
		return CollectionUtils.copyList(plusFeatures);
	}

	public static List<Feature> getPlusFeaturesPrioritized(final String featureClass) {
		return moveFeatureToFront((getPlusFeatures()), featureClass);
	}

	public static List<Feature> getPremiumFeatures() {
		return CollectionUtils.copyList(premiumFeatures);
	}

	public static List<Feature> getPremiumFeaturesPrioritized(final String featureClass) {
		return moveFeatureToFront((getPremiumFeatures()), featureClass);
	}

	/**
	 * proFeatures is reached only through this getter and getFeaturesForServiceLevel; the
	 * membership checks and the maps have no PRO case.
	 */
	public static List<Feature> getProFeatures() {
		return CollectionUtils.copyList(proFeatures);
	}

	public static List<Feature> getProFeaturesPrioritized(final String featureClass) {
		return moveFeatureToFront((getProFeatures()), featureClass);
	}

	/**
	 * PLUS and PREMIUM use their own maps, while BASIC, PRO, BUSINESS and any other non-null level
	 * share the basic map, and a name that is not among its nine keys yields null. For example
	 * PREMIUM with "SEARCH" gets the entry titled SEARCH_FEATURE_MASTER, while PRO with "SEARCH"
	 * gets the basic map's SEARCH_FEATURE entry. A null serviceLevel throws NullPointerException
	 * at the switch.
	 */
	public static Feature getFeatureForServiceLevel(final ServiceLevel serviceLevel, final String featureName) {
		switch (serviceLevel) {
			case PLUS:
				return plusFeatureMap.get(featureName);
			case PREMIUM:
				return premiumFeatureMap.get(featureName);
			case BASIC:
			default:
				return basicFeatureMap.get(featureName);
		}
	}

	/**
	 * Any level other than BASIC, null included, returns TierCarouselLauncher.getDefaultTier() at
	 * once. For BASIC the premium check runs before the plus check, so a feature in both lists,
	 * such as OFFLINE, also yields the default tier; PLUS comes back only for a name in the plus
	 * list but not the premium list. With the lists built below, OCR_IMAGES_PDF is such a name
	 * when extended features are enabled.
	 */
	public static ServiceLevel getMinimumServiceLevel(final ServiceLevel serviceLevel, final String featureName) {
		if (serviceLevel != ServiceLevel.BASIC) {
			return TierCarouselLauncher.getDefaultTier();
		}
		if (isPremiumFeature(featureName)) {
			return TierCarouselLauncher.getDefaultTier();
		}
		if (isPlusFeature(featureName)) {
			return ServiceLevel.PLUS;
		}
		return TierCarouselLauncher.getDefaultTier();
	}

	@ColorInt
	public static int getServiceLevelColor(@NonNull final ServiceLevel serviceLevel) {
		switch (serviceLevel) {
			case PLUS:
				return ContextCompat.getColor(Evernote.getAppContext(), R.color.service_level_plus);
			case PREMIUM:
			case BUSINESS:
				return ContextCompat.getColor(Evernote.getAppContext(), R.color.service_level_premium);
			case PRO:
				return ContextCompat.getColor(Evernote.getAppContext(), R.color.service_level_pro);
			default:
				return ContextCompat.getColor(Evernote.getAppContext(), R.color.service_level_basic);
		}
	}

	static {
		// Runs once at class initialization, and list order here is the order the Prioritized
		// getters start from. If any call here throws, class initialization fails and later uses
		// of the class throw NoClassDefFoundError. The plus, premium and pro lists use this local
		// flag, while the basic list's OCR check asks the account again.
		final boolean extendedFeaturesEnabled = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isExtendedFeaturesEnabled();
		// Basic list: six entries, or seven when extended features add OCR.
		basicFeatures.add(basicDeviceCountFeature);
		basicFeatures.add(new Feature("QUOTA_LEVEL", R.string.basic_personal_storage_feature, R.string.personal_storage_feature_subtitle, R.string.quotalevel_feature_description));
		if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isExtendedFeaturesEnabled()) {
			basicFeatures.add(new Feature("OCR", R.string.ocr_feature, R.string.ocr_feature_subtitle, R.string.ocr_feature_description));
		}
		// The class string is OCR_IMAGE here but OCR_IMAGES_PDF in the plus list, so membership
		// checks and moveFeatureToFront treat them as different features.
		basicFeatures.add(new Feature("OCR_IMAGE", R.string.pdf_ocr_feature_subtitle, R.string.ocr_images_pdf_feature_subtitle, R.string.ocr_images_pdf_feature_description));
		basicFeatures.add(multiPlatformFeature);
		basicFeatures.add(shareFeature);
		basicFeatures.add(passcodeFeature);


		// Plus list: nine entries, two more (OCR and OCR_IMAGES_PDF) when extended features are
		// enabled, and NO_ADS appended last when the config read below is true.
		plusFeatures.add(plusDeviceCountFeature);
		plusFeatures.add(new Feature("QUOTA_LEVEL", R.string.plus_personal_storage_feature, R.string.plus_personal_storage_feature_title, R.string.quotalevel_feature_description));
		if (extendedFeaturesEnabled) {
			plusFeatures.add(new Feature("OCR", R.string.ocr_feature_plus, R.string.ocr_feature_plus_subtitle, R.string.ocr_feature_description));
			plusFeatures.add(new Feature("OCR_IMAGES_PDF", R.string.pdf_ocr_feature_plus_subtitle, R.string.ocr_images_pdf_feature_plus_subtitle, R.string.ocr_images_pdf_feature_description));
		}
		plusFeatures.add(multiPlatformFeature);
		plusFeatures.add(offlineFeature);
		plusFeatures.add(emailFeature);
		plusFeatures.add(new Feature("EMAIL_CS", R.string.email_to_customized_shortcode_feature, R.string.email_to_customized_shortcode_feature_subtitle, R.string.email_to_customized_shortcode_feature_description));
		plusFeatures.add(shareFeature);
		plusFeatures.add(passcodeFeature);
		plusFeatures.add(boutiqueBookReadingFeature);
		// Plus, premium and pro each read showAdsInPricingTier separately, and NO_ADS is added to
		// a list only when its own read returns true.
		if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
			plusFeatures.add(noAdsFeature);
		}


		// Premium list: seventeen entries, three more entries marked limited when extended
		// features are enabled, and NO_ADS when the config allows; its TEMPLATE and
		// COOPERATION_SPACE entries are the shared limited instances.
		premiumFeatures.add(premiumDeviceCountFeature);
		premiumFeatures.add(new Feature("QUOTA_LEVEL", R.string.premium_personal_storage_feature, R.string.premium_personal_storage_feature_title, R.string.quotalevel_feature_description));
		if (extendedFeaturesEnabled) {
			premiumFeatures.add(new Feature("TASK_LIST_COUNT", R.string.premium_task_list_feature, R.string.premium_task_list_feature_title, R.string.premium_task_list_feature_description, true));
			premiumFeatures.add(new Feature("TASK_COUNT", R.string.premium_task_count_feature, R.string.premium_task_count_feature_title, R.string.premium_task_count_feature_description, true));
			premiumFeatures.add(new Feature("OCR", R.string.ocr_faster_feature, R.string.ocr_faster_feature_subtitle, R.string.ocr_feature_description, true));
		}
		premiumFeatures.add(new Feature("SEARCH", R.string.advanced_search_feature_title, R.string.advanced_search_feature_subtitle, R.string.advanced_search_feature_description));
		premiumFeatures.add(templateFeature);
		premiumFeatures.add(cooperationSpaceFeature);
		premiumFeatures.add(multiPlatformFeature);
		premiumFeatures.add(offlineFeature);
		premiumFeatures.add(emailFeature);
		premiumFeatures.add(new Feature("EMAIL_CS", R.string.email_to_customized_shortcode_feature_premium, R.string.email_to_customized_shortcode_feature_premium_subtitle, R.string.email_to_customized_shortcode_feature_description));
		premiumFeatures.add(new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_feature, R.string.annotate_pdf_feature_subtitle, R.string.annotate_pdf_feature_description));
		premiumFeatures.add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.biz_cards_feature_premium_subtitle, R.string.biz_cards_feature_description));
		premiumFeatures.add(new Feature("PRESENTATION", R.string.ink_to_text_feature_premium, R.string.ink_to_text_feature_subtitle, R.string.ink_to_text_feature_description));
		premiumFeatures.add(new Feature("NOTE_VERSIONING", R.string.note_history_feature, R.string.note_history_feature_subtitle, R.string.note_history_feature_description));
		premiumFeatures.add(new Feature("CONTEXT", R.string.context_feature, R.string.control_in_velocity_feature, R.string.context_feature_description));
		premiumFeatures.add(shareFeature);
		premiumFeatures.add(passcodeFeature);
		premiumFeatures.add(boutiqueBookReadingFeature);
		if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
			premiumFeatures.add(noAdsFeature);
		}



		// Pro list mirrors premium with pro storage and task entries, but adds PRO_TASK and swaps
		// COOPERATION_SPACE for MORE_COOPERATION_SPACE_SIZE, both only when extended features are
		// enabled.
		proFeatures.add(premiumDeviceCountFeature);
		proFeatures.add(new Feature("QUOTA_LEVEL", R.string.pro_personal_storage_feature, R.string.pro_personal_storage_feature_title, R.string.quotalevel_feature_description));
		if (extendedFeaturesEnabled) {
			proFeatures.add(new Feature("TASK_LIST_COUNT", R.string.pro_task_list_feature, R.string.pro_task_list_feature_title, R.string.premium_task_list_feature_description, true));
			proFeatures.add(new Feature("TASK_COUNT", R.string.pro_task_count_feature, R.string.pro_task_count_feature_title, R.string.premium_task_count_feature_description, true));
			proFeatures.add(proTaskFeature);
			proFeatures.add(new Feature("OCR", R.string.pro_ocr_feature, R.string.pro_ocr_feature_subtitle, R.string.ocr_feature_description, true));
		}
		proFeatures.add(new Feature("SEARCH", R.string.advanced_search_feature_title, R.string.advanced_search_feature_subtitle, R.string.advanced_search_feature_description));
		proFeatures.add(templateFeature);
		if (extendedFeaturesEnabled) {
			proFeatures.add(moreCooperationSpaceSizeFeature);
		}
		proFeatures.add(multiPlatformFeature);
		proFeatures.add(offlineFeature);
		proFeatures.add(emailFeature);
		proFeatures.add(new Feature("EMAIL_CS", R.string.email_to_customized_shortcode_feature_premium, R.string.email_to_customized_shortcode_feature_premium_subtitle, R.string.email_to_customized_shortcode_feature_description));
		proFeatures.add(new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_feature, R.string.annotate_pdf_feature_subtitle, R.string.annotate_pdf_feature_description));
		proFeatures.add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.biz_cards_feature_premium_subtitle, R.string.biz_cards_feature_description));
		proFeatures.add(new Feature("PRESENTATION", R.string.ink_to_text_feature_premium, R.string.ink_to_text_feature_subtitle, R.string.ink_to_text_feature_description));
		proFeatures.add(new Feature("NOTE_VERSIONING", R.string.note_history_feature, R.string.note_history_feature_subtitle, R.string.note_history_feature_description));
		proFeatures.add(new Feature("CONTEXT", R.string.context_feature, R.string.control_in_velocity_feature, R.string.context_feature_description));
		proFeatures.add(shareFeature);
		proFeatures.add(passcodeFeature);
		proFeatures.add(boutiqueBookReadingFeature);
		if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
			proFeatures.add(noAdsFeature);
		}



		// The three maps hold the same nine keys and tag each entry with the level that unlocks it
		// (BASIC, PLUS or PREMIUM). They differ in the title and subtitle resources: plus and
		// premium use OFFLINE_TITLE where basic uses OFFLINE, and premium's PREMIUM-level entries
		// use titles containing MASTER.
		basicFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.profile_device_limit, R.string.device_count_title, R.string.profile_device_limit_description, ServiceLevel.BASIC));
		basicFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.QUOTA_LEVEL, R.string.quota_level_subtitle, R.string.quotalevel_feature_description, ServiceLevel.BASIC));
		basicFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.OFFLINE, R.string.offline_subtitle, R.string.offline_feature_description, ServiceLevel.PLUS));
		basicFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.EMAIL_FEATURE, R.string.email_to_evernote_subtitle, R.string.email_to_evernote_description, ServiceLevel.PLUS));
		basicFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.SEARCH_FEATURE, R.string.advanced_search_subtitle, R.string.advanced_search_description, ServiceLevel.PREMIUM));
		basicFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.PRESENTATION_FEATURE, R.string.ink_to_text_feature_title, R.string.ink_to_text_feature_description, ServiceLevel.PREMIUM));
		basicFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.ANNOTATE_PDFS, R.string.annotate_pdf_subtitle, R.string.annotate_pdf_feature_description, ServiceLevel.PREMIUM));
		basicFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.SCAN_BIZ_CARDS, R.string.biz_cards_feature_subtitle, R.string.biz_cards_feature_description, ServiceLevel.PREMIUM));
		basicFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.NOTE_VERSIONING, R.string.note_history_feature_title, R.string.note_history_description, ServiceLevel.PREMIUM));

		plusFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.profile_device_limit_plus, R.string.profile_device_limit_plus_title, R.string.profile_device_limit_description, ServiceLevel.BASIC));
		plusFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.QUOTA_LEVEL, R.string.quota_level_subtitle, R.string.quotalevel_feature_description, ServiceLevel.BASIC));
		plusFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.OFFLINE_TITLE, R.string.offline_subtitle, R.string.offline_feature_description, ServiceLevel.PLUS));
		plusFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.EMAIL_SEE_IMAGES, R.string.email_to_evernote_subtitle, R.string.email_to_evernote_description, ServiceLevel.PLUS));
		plusFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.SEARCH_FEATURE, R.string.advanced_search_subtitle, R.string.advanced_search_description, ServiceLevel.PREMIUM));
		plusFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.PRESENTATION_FEATURE, R.string.ink_to_text_feature_title, R.string.ink_to_text_feature_description, ServiceLevel.PREMIUM));
		plusFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.ANNOTATE_PDFS, R.string.annotate_pdf_subtitle, R.string.annotate_pdf_feature_description, ServiceLevel.PREMIUM));
		plusFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.SCAN_BIZ_CARDS, R.string.biz_cards_feature_subtitle, R.string.biz_cards_feature_description, ServiceLevel.PREMIUM));
		plusFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.NOTE_VERSIONING, R.string.note_history_feature_title, R.string.note_history_description, ServiceLevel.PREMIUM));

		premiumFeatureMap.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.profile_device_limit_plus, R.string.profile_device_limit_plus_title, R.string.profile_device_limit_description, ServiceLevel.BASIC));
		premiumFeatureMap.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.QUOTA_LEVEL, R.string.quota_level_subtitle, R.string.quotalevel_feature_description, ServiceLevel.BASIC));
		premiumFeatureMap.put("OFFLINE", new Feature("OFFLINE", R.string.OFFLINE_TITLE, R.string.offline_subtitle, R.string.offline_feature_description, ServiceLevel.PLUS));
		premiumFeatureMap.put("EMAIL", new Feature("EMAIL", R.string.EMAIL_SEE_IMAGES, R.string.email_to_evernote_subtitle, R.string.email_to_evernote_description, ServiceLevel.PLUS));
		premiumFeatureMap.put("SEARCH", new Feature("SEARCH", R.string.SEARCH_FEATURE_MASTER, R.string.advanced_search_subtitle, R.string.advanced_search_description, ServiceLevel.PREMIUM));
		premiumFeatureMap.put("PRESENTATION", new Feature("PRESENTATION", R.string.PRESENTATION_FEATURE_MASTER, R.string.ink_to_text_feature_title, R.string.ink_to_text_feature_description, ServiceLevel.PREMIUM));
		premiumFeatureMap.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.ANNOTATE_PDFS_MASTER, R.string.annotate_pdf_subtitle, R.string.annotate_pdf_feature_description, ServiceLevel.PREMIUM));
		premiumFeatureMap.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.SCAN_BIZ_MASTER_CARDS, R.string.biz_cards_feature_subtitle, R.string.biz_cards_feature_description, ServiceLevel.PREMIUM));
		premiumFeatureMap.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.NOTE_VERSIONING_MASTER, R.string.note_history_feature_title, R.string.note_history_description, ServiceLevel.PREMIUM));
	}


	/**
	 * Like isPlusFeature and isPremiumFeature, this fetches the level's list and scans it on each
	 * call, so the answer reflects the lists as built at class initialization.
	 */
	public static boolean isBasicFeature(final String featureName) {
		return listContainsFeature(getBasicFeatures(), featureName);
	}

	/**
	 * Exact, case-sensitive match on featureClass, so "share" is not found although "SHARE" is; a
	 * null list or a null or empty name gives false with a warning instead of an exception.
	 */
	private static boolean listContainsFeature(final List<Feature> featureList, final String featureName) {
		if (featureList == null) {
			LOG.warn("isFeatureInFeatureListForServiceLevel - featureList is null; returning false");
			return false;
		}
		if (TextUtils.isEmpty(featureName)) {
			LOG.warn("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false");
			return false;
		}
		for (final Feature feature : featureList) {
			if (feature.featureClass.equals(featureName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPlusFeature(final String featureName) {
		return listContainsFeature(getPlusFeatures(), featureName);
	}

	public static boolean isPremiumFeature(final String featureName) {
		return listContainsFeature(getPremiumFeatures(), featureName);
	}

    /**
     * Only BASIC, PLUS and PREMIUM are checked against their lists; PRO, BUSINESS and any other
     * level return false even though a PRO list exists, which also keeps getAllFeaturesPrioritized
     * from reordering for PRO.
     */
    public static boolean serviceLevelContainsFeature(final ServiceLevel serviceLevel, final String featureName) {
        if (serviceLevel == null) {
            LOG.warn("serviceLevelContainsFeature - serviceLevel is null; returning false");
            return false;
        }
        if (TextUtils.isEmpty(featureName)) {
            LOG.warn("serviceLevelContainsFeature - featureClass is emptying; returning false");
            return false;
        }
        if (serviceLevel == ServiceLevel.BASIC) {
            return isBasicFeature(featureName);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            return isPlusFeature(featureName);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return isPremiumFeature(featureName);
        } else {
            return false;
        }
    }
}
