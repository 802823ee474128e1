/*
 * Builds a record of four strings (a product label, a page label, an event name and an extra text)
 * from an integer event code and a caller-supplied action string. The only way to get one is the
 * static createForCode. It looks the code up in one large switch, uses the same product literal in
 * every case, takes the page and event name from the matching case, and stores the action
 * unchanged as the extra field. A code with no case yields null instead of an object, so callers
 * must check the result before reading its fields. Calls share no state, and each matching call
 * builds a fresh object.
 */
package com.jalmelor.lockscreen.util;

/**
 * The class has no behavior of its own. Its fields have package access and no accessors are shown,
 * so code in this package reads them directly.
 */
public class ReportEvent {

	/**
	 * Every case in createForCode passes the same literal here, so this value never distinguishes
	 * one event from another.
	 */
	String product;
	/**
	 * Each case sets this on its own, and it does not follow from the event name's prefix. For
	 * example, code 291 gets Weather, 292 gets Setting and 293 gets Weather again, though all
	 * three names start with Setting_Intruder.
	 */
	String page;
	/**
	 * Copied exactly from the literal in the matching case, so anything that compares against it
	 * must use the same spelling.
	 */
	String eventName;
	/**
	 * Holds the action argument as passed. createForCode does not check or change it, so a null
	 * action is stored as null.
	 */
	String extra;

	/**
	 * Private, so every instance comes from createForCode and carries one of the product, page and
	 * name combinations listed in its switch.
	 */
	private ReportEvent(String product, String page, String eventName, String extra) {
		// Calls the Object constructor explicitly. This matches the implicit call, so leaving it
		// out would change nothing.
		super();
		this.product = product;
		this.page = page;
		this.eventName = eventName;
		this.extra = extra;
	}



	/**
	 * Returns the event for eventType, or null when no case label equals it. The codes are
	 * scattered rather than contiguous (1–9, 17, 19–24, 241–243, then runs in the hundreds, then
	 * 1000–1001), so a caller's code must appear as a label exactly. Example: createForCode(2,
	 * "tap") gives page Global, name LockScreen_UnLocked and extra "tap", while createForCode(10,
	 * "tap") gives null because 10 has no case.
	 */
	public static ReportEvent createForCode(int eventType, String action){
		// Starts as null and stays null when nothing matches, because the default branch assigns
		// nothing. That null is what the method then returns.
		ReportEvent event = null;
		// Case labels must be unique constants, so reusing a code found anywhere in this switch
		// fails to compile. Search the whole switch before choosing a new number. The order of
		// labels does not affect matching.
		switch (eventType){
			case 1:{
				// Codes 1 and 2 are the only cases that use the Global page.
				event = new ReportEvent("fastrack_locker", "Global", "LockScreen_Locked", action); break;
			}
			case 2:{
				event = new ReportEvent("fastrack_locker", "Global", "LockScreen_UnLocked", action); break;
			}
			case 3:{
				// Codes 3, 4, 5 and 21–24 share the Main_Screen_Unlock page. The numbers are not
				// contiguous, so the page follows each case and not a numeric range.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Opened", action); break;
			}
			case 4:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Enter", action); break;
			}
			case 5:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Suspended", action); break;
			}
			case 6:{
				// Codes 6–9 share the Main_Screen_Icon page with 241–243, 17, 19 and 20 below, and
				// with several later Setting_ and Notification_ names.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "LockScreen_Camera_Clicked", action); break;
			}
			case 7:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "LockScreen_Camera_Opened", action); break;
			}
			case 8:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "LockScreen_Wallpaper_Clicked", action); break;
			}
			case 9:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "LockScreen_Wallpaper_Opened", action); break;
			}
			case 21:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Cancel", action); break;
			}
			case 22:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Menu_Clicked", action); break;
			}
			case 23:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Menu_Vibrate_Clicked", action); break;
			}
			case 24:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Unlock", "LockScreen_Password_Menu_Invisible_Clicked", action); break;
			}
			case 241:{
				// 241–243 sit between single- and two-digit labels, but matching is by value only,
				// so their place in the switch has no effect.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_Dismissed", action); break;
			}
			case 242:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_Opened", action); break;
			}
			case 243:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_Cleared", action); break;
			}
			case 17:{
				// Each case ends with break inside its block. Without it, control would fall into
				// the next case, overwrite event with that case's values and return those.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification__Guide_Intruder_Clicked", action); break;
			}
			case 20:{
				// Labels 17, 20 and 19 appear out of numeric order, and 18 has no case at all, so
				// createForCode(18, …) returns null.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_Guide_Intruder_SetPassword_Clicked", action); break;
			}
			case 19:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification__Guide_Intruder_Photo_Shown", action); break;
			}
			//==================================================================================//
			//Control Panel
			case 101:{
				// The control panel codes run from 101 to 119 with gaps: 102, 103, 105, 111 and
				// 113–115 have no case and return null.
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Slided", action); break;
			}
			case 108:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Brightness_Draged", action); break;
			}
			case 109:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Wifi_Clicked", action); break;
			}
			case 110:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Bluetooth_Clicked", action); break;
			}
			case 112:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_MobileData_Clicked", action); break;
			}
			case 107:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Calculator_Clicked", action); break;
			}
			case 106:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Flashlight_Clicked", action); break;
			}
			case 104:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_App_Shortcut_Clicked", action); break;
			}
			case 116:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_App_Shortcut_Add_Clicked", action); break;
			}
			case 117:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_App Shortcut_LongPressed", action); break;
			}
			case 118:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_App Shortcut_Added", action); break;
			}
			case 119:{
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_App Shortcut_Deleted", action); break;
			}
			case 536:{
				// 536 stays on Control_Panel, but 537–539 just after it use the Notification page.
				// The page is chosen per case, not by number range.
				event = new ReportEvent("fastrack_locker", "Control_Panel", "Toggle_Sound_Clicked", action); break;
			}
			case 537:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_Vibration_Clickerd", action); break;
			}
			case 538:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_SystemSettings_Clicked", action); break;
			}
			case 539:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_LockerSettings_Clicked", action); break;
			}
			//Notification
			case 535:{
				// Codes 529–535 all map to the Notification page. 535 is listed first here, which
				// does not matter for matching.
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_Boost_ReleaseMemoryToast_Showed", action); break;
			}
			case 529:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_Boost_DeviceOptimalToast_Showed", action); break;
			}
			case 530:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_Clicked", action); break;
			}
			case 531:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_App_Shortcut_ToastMostApps_Showed", action); break;
			}
			case 532:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_App_Shortcut_Done_Clicked", action); break;
			}
			case 533:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_App_Shortcut_GuideLongPress_Showed", action); break;
			}
			case 534:{
				event = new ReportEvent("fastrack_locker", "Notification", "Toggle_Boost_Clicked", action); break;
			}
			//==================================================================================//

			//==================================================================================//
			//Weather
			case 327:{
				// The weather codes fall in 280–345 plus 380. Most Setting_Intruder names
				// (285–291, 293, 294 and 295 far below) also get the Weather page, while 292 gets
				// Setting.
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Show", action); break;
			}
			case 380:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Load", action); break;
			}
			case 285:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Clicked", action); break;
			}
			case 286:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_SetPasswordAlert_Shown", action); break;
			}
			case 287:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_SetPasswordAlert_Clicked", action); break;
			}
			case 289:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Enable_Clicked", action); break;
			}
			case 290:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_IncorrectEntries_Set", action); break;
			}
			case 291:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Album_Clicked", action); break;
			}
			case 292:{
				// This is the only Setting_Intruder code between 285 and 294 with page Setting, so
				// grouping by page separates it from 291 and 293.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Intruder_Selfie_LongPress", action); break;
			}
			case 293:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Selfie_Deleted", action); break;
			}
			case 294:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Selfie_Clicked", action); break;
			}
			case 280:{
				// 280 and 281 share product and page and differ only in the event name, so the
				// code alone decides which name is produced.
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_GetLocation_Device", action); break;
			}
			case 281:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_GetLocation_IP", action); break;
			}
			case 336:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_SlideToOtherCity", action); break;
			}
			case 328:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Request_Result", action); break;
			}
			case 301:{
				// 301 is placed among the weather codes and gets the Weather page, while the
				// related 209 and 302 further down get Setting.
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Sidebar_Feedback_Shown", action); break;
			}
			case 329:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Back_Clicked", action); break;
			}
			case 330:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Setting_Clicked", action); break;
			}
			case 331:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_VerticalSlide", action); break;
			}
			case 332:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Hours_HorizontalSlide", action); break;
			}
			case 333:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_TenDaysForecast_Viewed", action); break;
			}
			case 334:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Bottom_Viewed", action); break;
			}
			case 335:{
				event = new ReportEvent("fastrack_locker", "Weather", "Weather_Detail_Refresh", action); break;
			}
			case 337:{
				// 337–345 form a contiguous run with no gaps, and every one of them uses the
				// Weather page.
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_AddCity_Search_Back_Clicked", action); break;
			}
			case 338:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_AddCity_Search_Delete_Clicked", action); break;
			}
			case 339:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_AddCity_Search_Result_Clicked", action); break;
			}
			case 340:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_Temperature_Clicked", action); break;
			}
			case 341:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_Distance_Clicked", action); break;
			}
			case 342:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_OtherCity_Clicked", action); break;
			}
			case 343:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_DeleteCity_Clicked", action); break;
			}
			case 344:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_DeleteCity_Canceled", action); break;
			}
			case 345:{
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Weather_AddCity_Clicked", action); break;
			}
			//==================================================================================//

			//Setting
			case 217:{
				// 217, 231, 232 and 234 open the Setting block. Other wallpaper codes in the 2xx
				// range (228–230, 233, 235, 258, 259) appear much further down, all with page
				// Setting.
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Showed", action); break;
			}
			case 234:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Local_AddWallpaper", action); break;
			}
			case 231:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Local_Clicked", action); break;
			}
			case 232:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Detail_Slide", action); break;
			}
			//==================================================================================//
			
			case 204:{
				// The password codes 204, 211, 212, 220 and 276 are here, and 213 of the same
				// family is far below. All use page Setting, so scan the whole switch when listing
				// them.
				event = new ReportEvent("fastrack_locker", "Setting", "Password_Type_Clicked", action); break;
			}
			case 220:{
				event = new ReportEvent("fastrack_locker", "Setting", "Password_Type", action); break;
			}
			case 211:{
				event = new ReportEvent("fastrack_locker", "Setting", "Password_First_Drawn", action); break;
			}
			case 212:{
				event = new ReportEvent("fastrack_locker", "Setting", "Password_Confirm_Drawn", action); break;
			}
			case 276:{
				event = new ReportEvent("fastrack_locker", "Setting", "Password_Reset", action); break;
			}
			//Wallpaper Recommend page
			case 350:{
				// 350–354 are contiguous and all map to page Setting. 306, the non-thumbnail
				// counterpart of 350's name, appears later.
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Recommended_Feature_Thumbnail_Clicked", action); break;
			}
			case 351:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Dailywallpaper_Thumbnail_Clicked", action); break;
			}
			case 352:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Detail_Back_Clicked", action); break;
			}
			case 353:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Hd_Screen_Clicked", action); break;
			}
			case 354:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Recommended_Thumbnail_Clicked", action); break;
			}
			case 315:{
				// The theme codes span 315–326, 370–375, 381 and 382. 319 and 323 have no case, so
				// those two inside the range return null.
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Viewed", action); break;
			}
			case 316:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_List_Back_Clicked", action); break;
			}
			case 317:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_List_Slide", action); break;
			}
			case 318:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_List_LoadResult", action); break;
			}
			case 320:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_List_Thumbnail_Clicked", action); break;
			}
			case 321:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Detail_Back_Clicked", action); break;
			}
			case 322:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Detail_LoadResult", action); break;
			}
			case 324:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Detail_Apply_BtnClicked", action); break;
			}
			case 325:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Detail_ApplyResult", action); break;
			}
			case 381:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_List_Retry_Clicked", action); break;
			}
			case 326:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Name_UseTime", action); break;
			}
			case 371:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Launcher_Thumbnail_Clicked", action); break;
			}
			case 372:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Local_Clicked", action); break;
			}
			case 373:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Local_LongPressed", action); break;
			}
			case 374:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Local_Deleted", action); break;
			}
			case 375:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Local_List_Clicked", action); break;
			}
			case 382:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Launcher_guide_Clicked", action); break;
			}
			case 384:{
				// 384 and 383 sit among the theme cases and use page Setting, though their names
				// carry no Theme_ prefix.
				event = new ReportEvent("fastrack_locker", "Setting", "Homekey_Pressed", action); break;
			}
			case 383:{
				event = new ReportEvent("fastrack_locker", "Setting", "Local_Showed", action); break;
			}
			case 370:{
				event = new ReportEvent("fastrack_locker", "Setting", "Theme_Showed", action); break;
			}
			case 306:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Recommended_Feature_Clicked", action); break;
			}
			case 400:{
				// 400–404 are contiguous, and each maps to page Setting with a Wallpaper_ name.
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Category_Type_Clicked", action); break;
			}
			case 401:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Thumbnail_Clicked", action); break;
			}
			case 402:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Detail_Set", action); break;
			}
			case 403:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Detail_Screen_Clicked", action); break;
			}
			case 404:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Local_LongPressed", action); break;
			}
			// Lock Screen Setting
			case 207:{
				// This block mixes 2xx, 3xx and 55x codes. The page is Setting except for 363,
				// 364, 366 and 367, which use Main_Screen_Icon.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_TurnOff_SystemLock_Clicked", action); break;
			}
			case 307:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_UnlockMotion_Changed", action); break;
			}
			case 552:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Enable_Alert_Shown", action); break;
			}
			case 553:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Enable_Alert_BtnClicked", action); break;
			}
			case 554:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_WakeDuration_Clicked", action); break;
			}
			case 551:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Slidebar_Enable_Clicked", action); break;
			}
			case 203:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Sidebar_Disable_Clicked ", action); break;
			}
			case 208:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Sidebar_Review_Clicked", action); break;
			}
			case 209:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Sidebar_Feedback_Clicked", action); break;
			}
			case 210:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Sidebar_Update_Clicked", action); break;
			}
			case 256:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_VibrateWithInput_Clicked", action); break;
			}
			case 257:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_ShowAppShortcuts_Clicked", action); break;
			}
			case 366:{
				// 366, 367, 363 and 364 have Setting_ names but produce the Main_Screen_Icon page.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Setting_PatternVisible_Clicked", action); break;
			}
			case 367:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Setting_SpeedCharging_Clicked", action); break;
			}
			case 363:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Setting_Sidebar_Viewed", action); break;
			}
			case 364:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Setting_Sidebar_Disable_Alert_BtnClicked", action); break;
			}
			case 255:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_ScreenLock_MoreOption_Clicked", action); break;
			}
			case 254:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_ScreenLock_Usage_Granted", action); break;
			}
			case 251:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_ScreenLock_UsageAlert_Shown", action); break;
			}
			case 252:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_ScreenLock_UsageAlert_Clicked", action); break;
			}
			case 259:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Local_Added_Twice", action); break;
			}
			case 258:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Local_Add_Clicked", action); break;
			}
			case 235:{
				event = new ReportEvent("fastrack_locker", "Setting", "Wallpaper_Local_Deleted", action); break;
			}
			case 300:{
				// 300 and 299 are separate outcomes with separate names, so the caller chooses the
				// outcome by which code it passes. The action string does not select it.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Default_Set", action); break;
			}
			case 299:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Default_NotSet", action); break;
			}
			case 277:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Failed_Toast", action); break;
			}
			//notification setting
			case 237:{
				// The notification setting codes 236–239, 244, 260–262 and 555–557, plus 554
				// above, all use page Setting.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_Clicked", action); break;
			}
			case 238:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_Submenu_Shown", action); break;
			}
			case 236:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_Access_Granted", action); break;
			}
			case 244:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_Access_Shown", action); break;
			}
			case 239:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_Autowake_Clicked", action); break;
			}
			case 260:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_AccessAlert_Shown", action); break;
			}
			case 261:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_AccessAlert_Clicked", action); break;
			}
			case 262:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_ShowNotification_Clicked", action); break;
			}
			case 555:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_WakeDuration_Confirm_Clicked", action); break;
			}
			case 556:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_WakeDuration_Cancel_Clicked", action); break;
			}
			case 557:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Notification_PrivacyProtection_Clicked", action); break;
			}
			case 356:{
				// 356 and 357 use Main_Screen_Icon, although the cases around them produce Setting
				// or Notification pages.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_ADNative_AD_Viewed", action); break;
			}
			case 357:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_ADNative_AD_Operated", action); break;
			}
			//Notification
			case 358:{
				// 358–360 use Main_Screen_Icon, while 540 and 541 just below use Notification.
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_SpeedCharging_PowerOn", action); break;
			}
			case 359:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_SpeedCharging_PowerOff", action); break;
			}
			case 360:{
				event = new ReportEvent("fastrack_locker", "Main_Screen_Icon", "Notification_SpeedCharging_Viewed", action); break;
			}
			case 540:{
				// 540–550 are contiguous, and every one of them gives page Notification.
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_SpeedCharging_ChargingViewed_Operated", action); break;
			}
			case 541:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_SpeedCharging_RemindedViewed_Operated", action); break;
			}
			case 542:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_MusicControl_Voice_Draged", action); break;
			}
			case 543:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_MusicControl_BrandPic_Clicked", action); break;
			}
			case 544:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_MusicControl_Operated", action); break;
			}
			//Notification Guide
			case 311:{
				// 311 and 312 use page Setting, while 376–379 right after them use Notification.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_DailyChanger_Clicked", action); break;
			}
			case 312:{
				event = new ReportEvent("fastrack_locker", "Setting", "Notification_Guide_DailyChanger_Clicked", action); break;
			}
			case 376:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Intruder_Viewed", action); break;
			}
			case 377:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_DailyChanger_Viewed", action); break;
			}
			case 378:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Charging_Viewed", action); break;
			}
			case 379:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Charging_Clicked", action); break;
			}
			case 545:{
				event = new ReportEvent("fastrack_locker", "Notification", "Setting_Notification_Goback_Clicked", action); break;
			}
			case 546:{
				event = new ReportEvent("fastrack_locker", "Notification", "Setting_Notification_SelectApps_Clicked", action); break;
			}
			case 547:{
				event = new ReportEvent("fastrack_locker", "Notification", "Setting_Notification_SelectApps_App_Clicked", action); break;
			}
			case 548:{
				event = new ReportEvent("fastrack_locker", "Notification", "Setting_Notification_SelectApps_Goback_Clicked", action); break;
			}
			case 549:{
				event = new ReportEvent("fastrack_locker", "Notification", "Others_SystemLockeOperationGuide_Showed", action); break;
			}
			case 550:{
				event = new ReportEvent("fastrack_locker", "Notification", "Others_SystemLockerOperationGuide_Closed", action); break;
			}
			case 510:{
				// 510–528 run with no gaps, and each maps to page Notification. Together with
				// 529–535 above, every code from 510 to 535 yields Notification.
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_CloseSystemLocker_Operate", action); break;
			}
			case 511:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_CloseSystemLocker_Showed", action); break;
			}
			case 512:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_ThemeWeekly_Operated", action); break;
			}
			case 513:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_ThemeWeekly_Showed", action); break;
			}
			case 514:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_NewTheme_Operated", action); break;
			}
			case 515:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_NewTheme_Showed", action); break;
			}
			case 516:{
				event = new ReportEvent("fastrack_locker", "Notification", "Wallpaper_Daily_Guide_Viewed", action); break;
			}
			case 517:{
				event = new ReportEvent("fastrack_locker", "Notification", "Others_SystemLockerToast_Showed", action); break;
			}
			case 518:{
				event = new ReportEvent("fastrack_locker", "Notification", "Others_LockKey_Clicked_From_SystemLockerToast", action); break;
			}
			case 519:{
				event = new ReportEvent("fastrack_locker", "Notification", "Others_SystemLocker_Monitored", action); break;
			}
			case 520:{
				event = new ReportEvent("fastrack_locker", "Notification", "Password_SystemLockerSuspension_Clicked", action); break;
			}
			case 521:{
				event = new ReportEvent("fastrack_locker", "Notification", "Password_SystemLockerSuspension_Showed", action); break;
			}
			case 522:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Badweather_Showed", action); break;
			}
			case 523:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Badweather_Operated", action); break;
			}
			case 524:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_CleanApps_Showed", action); break;
			}
			case 525:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_CleanApps_Operated", action); break;
			}
			case 526:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Lowpower_Operated", action); break;
			}
			case 527:{
				event = new ReportEvent("fastrack_locker", "Notification", "Notification_Guide_Lowpower_Showed", action); break;
			}
			case 528:{
				event = new ReportEvent("fastrack_locker", "Notification", "Wallpaper_Daily_Guide_Clicked", action); break;
			}
			case 230:{
				// 230, 233, 228 and 229 sit here, apart from the other wallpaper codes, and use
				// page Setting like them.
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Recommended_Shown", action); break;
			}
			case 233:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Recommended_Set", action); break;
			}
			case 228:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Daily_Shown", action); break;
			}
			case 229:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Clicked", action); break;
			}
			case 305:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Wallpaper_Main_Daily_Wallpaper_Clicked", action); break;
			}
			case 302:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Sidebar_Feedback_Send_Clicked", action); break;
			}
			//others
			case 309:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Weather_Clicked", action); break;
			}
			//Intruder
			case 295:
				// This case has no braces around its body, which behaves the same. The break still
				// ends the case, and the page is Weather.
				event = new ReportEvent("fastrack_locker", "Weather", "Setting_Intruder_Alert_Shown", action); break;
			//others
			case 1001:{
				// 1000 and 1001 are the highest codes in the switch. Both use page Setting, and
				// their names do not use the underscore-separated pattern of the others.
				event = new ReportEvent("fastrack_locker", "Setting", "DefaultThemePolygon", action); break;
			}
			case 1000:{
				event = new ReportEvent("fastrack_locker", "Setting", "DefaultThemeUniversal", action); break;
			}
			case 213:{
				// 213 belongs to the Password_ family with 211 and 212 and uses page Setting like
				// them.
				event = new ReportEvent("fastrack_locker", "Setting", "Password_ConfirmPassword_Drawn", action); break;
			}
			case 296:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Intruder_Alert_RateClicked", action); break;
			}
			case 298:{
				event = new ReportEvent("fastrack_locker", "Setting", "Setting_Intruder_Alert_Close_Clicked", action); break;
			}
			case 500:{
				// 500–503 use page Setting even though their names begin with Others_. Other
				// Others_ codes (517–519, 549, 550) use Notification.
				event = new ReportEvent("fastrack_locker", "Setting", "Others_RateAlert_Showed", action); break;
			}
			case 501:{
				event = new ReportEvent("fastrack_locker", "Setting", "Others_MusicControl_Show", action); break;
			}
			case 502:{
				event = new ReportEvent("fastrack_locker", "Setting", "Others_Tab_Clicked", action); break;
			}
			case 503:{
				event = new ReportEvent("fastrack_locker", "Setting", "Others_App_Opened", action); break;
			}
			// For any code not labelled above, this empty default leaves event null, and that null
			// is returned. Nothing is thrown or logged.
			default:
		}
		// Each matching call returns a new object, and no equals override is shown. Two calls with
		// the same arguments therefore give instances that differ by reference, so compare their
		// fields instead.
		return event;
	}

}
