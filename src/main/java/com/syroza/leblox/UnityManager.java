/*
 * Builds text commands for the embedded Unity scene and sends each one through the single send
 * method, so the Unity side must parse the same formats. Commands take three shapes: a bare name,
 * a name with dash-separated values, or a name followed by "?" and "&"-separated values. Most enum
 * arguments go as their ordinal, but levels go as scene names from levelToString. Colours go as
 * six hex digits.
 */
package com.syroza.leblox;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class UnityManager {
	private UnityPlayer _mUnityPlayer;

	/**
	 * Only the ordinal of these constants is sent, so inserting or reordering constants changes
	 * the numbers Unity receives.
	 */
	public enum LBUnityEditorTool {
		LBUnityEditorToolAdd, 
		LBUnityEditorToolRemove, 
		LBUnityEditorToolPenAdd, 
		LBUnityEditorToolPenRemove, 
		LBUnityEditorToolUndo, 
		LBUnityEditorToolRedo, 
		LBUnityEditorToolPaint, 
		LBUnityEditorToolSelect, 
		LBUnityEditorToolBrush
	};

	public enum LBUnityLevel {
		LBUnityLevelStandBy, 
		LBUnityLevelAvatarEditor, 
		LBUnityLevelEditor, 
		LBUnityLevelPreview
	};
	
	public enum LBUnityCameraMode {
		LBUnityCameraModeOrtho, 
		LBUnityCameraModePersp
	};

	public UnityManager(UnityPlayer mUnityPlayer) {
		_mUnityPlayer = mUnityPlayer;
	}

	public void send(String message) {
		// Calls Unity's static UnitySendMessage, which targets the method receive on the
		// GameObject named ExternalInterface with the whole command string.
		UnityPlayer.UnitySendMessage("ExternalInterface", "receive", message);
	}

	public void loadBloxData(String data) {
		send("LoadBloxData-" + data);
	}

	public void getCurrentBloxData() {
		send("getCurrentBloxData");
	}

	public void captureScreenshotWidth(int pWidth, int pHeight,
			String pFilename, boolean pCenter) {

		// For example 512, 256, "shot.png", true gives "captureScreenshot?512&256&shot.png&true".
		send("captureScreenshot?" + pWidth + "&" + pHeight + "&" + pFilename	+ "&" + (pCenter == true ? "true" : "false"));
	}

	public void exportToObj(String bloxData, String filename) {
		// The filename comes before the blox data in the command, the reverse of the parameter
		// order.
		send("exportToObj?" + filename + "&" + bloxData);
	}

	public void setEditorSensivity(float sensivity) {
		send("SetEditorSensitivity-" + String.valueOf(sensivity));
	}

	public void setEditorTool(LBUnityEditorTool tool) {
		send("SetEditorTool-" + String.valueOf(tool.ordinal()));
	}

	public void setEditorColor(int color) {
		// Expects an ARGB colour whose alpha makes toHexString return eight digits; dropping the
		// first two leaves RGB, so 0xFFFF8000 sends "ff8000".
		send("SetEditorColor-" + Integer.toHexString(color).substring(2));
	}

	public void undo() {
		send("EditorUndo");
	}

	public void redo() {
		send("EditorRedo");
	}

	public void selectionCut() {
		send("EditorToolSelectionCut");
	}

	public void selectionCopy() {
		send("EditorToolSelectionCopy");
	}

	public void selectionPaste() {
		send("EditorToolSelectionPaste");
	}

	public void selectionPasteConfirm() {
		send("EditorToolSelectionPasteConfirm");
	}

	public void selectionPasteCancel() {
		send("EditorToolSelectionPasteCancel");
	}

	public void selectionRotate() {
		send("EditorToolSelectionRotate");

	}

	public void selectionRotateConfirm() {
		send("EditorToolSelectionRotateConfirm");
	}

	public void selectionRotateCancel() {
		send("EditorToolSelectionRotateCancel");
	}

	public void selectionRotateUp() {
		send("EditorToolSelectionRotateUp");
	}

	public void selectionRotateLeft() {
		send("EditorToolSelectionRotateLeft");
	}

	public void selectionRotateDown() {
		send("EditorToolSelectionRotateDown");
	}

	public void selectionRotateRight() {
		send("EditorToolSelectionRotateRight");
	}

	public void selectionMirror() {
		send("EditorToolSelectionMirror");
	}

	public void selectionMirrorConfirm() {
		send("EditorToolSelectionMirrorConfirm");
	}

	public void selectionMirrorCancel() {
		send("EditorToolSelectionMirrorCancel");
	}

	public void selectionMirrorUp() {
		send("EditorToolSelectionMirrorUp");
	}

	public void selectionMirrorLeft() {
		send("EditorToolSelectionMirrorLeft");
	}

	public void selectionMirrorDown() {
		send("EditorToolSelectionMirrorDown");
	}

	public void selectionMirrorRight() {
		send("EditorToolSelectionMirrorRight");
	}

	public void selectionMove() {
		send("EditorToolSelectionMove");
	}

	public void selectionMoveConfirm() {
		send("EditorToolSelectionMoveConfirm");
	}

	public void selectionMoveCancel() {
		send("EditorToolSelectionMoveCancel");
	}

	public void setViewPort( final float width,  final float height) {
		// Floats print in Java's decimal form, so 1080 by 1920 sends "SetViewPort-1080.0-1920.0".
		send("SetViewPort-" + width + "-" + height);
	}

	public void createAvatar() {
		send("createAvatar");
	}

	public void initAvatar() {
		send("initAvatar");
	}

	public void setAvatarGender(AvatarFeaturesManager.LBXAvatarSex gender) {
		send("setAvatarGender-" + gender.ordinal());
	}

	public void setAvatarSize(AvatarFeaturesManager.LBXAvatarWeight size) {
		send("setAvatarSize-" + size.ordinal());
	}

	public void setAvatarChin(AvatarFeaturesManager.LBXAvatarChin chin) {
		send("setAvatarChin-" + chin.ordinal());
	}

	public void setAvatarFeature(LBXAvatarFeature feature) {

		// Sends the feature type ordinal, the reference and the file name, joined by dashes.
		send("setAvatarFeature-" + feature.getFeatureType().ordinal() + "-"
				+ feature.getRef() + "-" + feature.getFilename());
		
	}

	public void setAvatarFeatures() {
	}

	public void setAvatarColors(ArrayList<Integer> colors,
			AvatarFeaturesManager.LBXFeatureType featureType) {
		
		// Each colour adds "-" plus its six RGB hex digits once the alpha pair is dropped, and an
		// empty list sends just the type ordinal. For one colour 0xFF00FF00 and type ordinal 2 the
		// command is "setAvatarFeatureColors-2-00ff00".
		String colorsStr = "";
		
		for (int i = 0; i < colors.size(); i++) {
			colorsStr += "-" + Integer.toHexString(colors.get(i)).substring(2);
		}

		send("setAvatarFeatureColors-" + featureType.ordinal() + colorsStr);
	}

	public void loadLevel(LBUnityLevel level) {
		send("LoadLevel-" + levelToString(level));
	}

	/**
	 * Converts a level to the scene name Unity expects. No current constant reaches the default
	 * branch, and a null level throws at the switch.
	 */
	public String levelToString(LBUnityLevel level) {
		String s;

		switch (level) {
		case LBUnityLevelStandBy:
			s = "StandBy";
			break;
		case LBUnityLevelAvatarEditor:
			s = "AvatarEditor";
			break;
		case LBUnityLevelPreview:
			s = "Preview";
			break;
		case LBUnityLevelEditor:
			s = "Editor";
			break;
		default:
			s = "StandBy";
			break;
		}

		return s;
	}
	
	public void setCameraMode(LBUnityCameraMode cameraMode) {
		
		// The ordinal is appended with no separator, so perspective mode sends "setCameraMode1".
		send("setCameraMode" + cameraMode.ordinal());
		
	}

	public void resetCameraWidth(int pWidth, int pHeight) {

		send("resetCamera?" + pWidth + "&" + pHeight);
	}
	
	public void setBloxTransformPosition(float x, float y, float z) {
		send("setBloxTransformPosition?" + x + "&" + y + "&" + z);
	}
	
	public void setBloxTransformRotation(float x, float y, float z) {
		send("setBloxTransformRotation?" + x + "&" + y + "&" + z);
	}

	/**
	 * Sends one of two separate commands rather than passing the flag as a value.
	 */
	public void setAutoRotate(boolean pAutoRotate){
		if(pAutoRotate){
			send("enableAutoRotate");
		}
		else{
			send("disableAutoRotate");
		}
	}
}
