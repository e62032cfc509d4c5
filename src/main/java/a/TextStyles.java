/*
 * Builds the app's shared text styles as static TextStyle objects, each with a typeface from
 * Fonts, a size from Dim.getFontSize, a colour, letter spacing, an all-caps flag and, for some, an
 * underline. The fields stay null until init runs, so init must come before any view reads a
 * style. Each call to init replaces every style with a new object, so views that kept an older
 * reference keep its values.
 */
package a;

import android.graphics.Color;

import com.pelrotor.apptowtruck.MainActivity;

public class TextStyles {

	/**
	 * A dark grey of RGB 47,47,47 rather than pure black; every style named Black or Listing uses
	 * it.
	 */
	private static int black=Color.rgb(47, 47, 47);
	private static int white=Color.WHITE;
	/**
	 * RGB 52,112,254, used only by FirstScrLinkBlueText and BlueLinkText.
	 */
	private static int blue=Color.rgb(52, 112, 254);
	
	/**
	 * Public and mutable, so a caller that edits a field of one of these styles changes it for
	 * every later user of that style.
	 */
	public static TextStyle ScrTitleText,ScrTitleWhiteText,FirstScrBigText,FirstScrLinkText,FirstScrLinkBlueText;
	public static TextStyle BtnBlackText,BtnBlackSmallText, BtnBlackSmallestText,BtnWhiteText,BtnWhiteSmallestText;
	public static TextStyle InputText, InputSmallerText, WhiteLinkText,BlueLinkText,OptionText,StepsWhiteText,StepsBlackText;
	public static TextStyle WhiteSlimText,WhiteSlimAndSmallText, WhiteBoldText, WhiteSmallBoldText;
	public static TextStyle ListingNormalText,ListingNormalUCText, ListingBoldText, ListingBiggerBoldText, ListingLightText,ListingLightUCText,MenuText;

	/**
	 * The act parameter is not read; each style is set from Fonts and Dim as they stand when this
	 * runs.
	 */
	public static void init(MainActivity act){
		// The two screen-title styles share a regular typeface at size 26, 0.06 spacing and all
		// caps, and differ only in colour.
		ScrTitleText=new TextStyle();ScrTitleText.typeface=Fonts.getMontRegular();ScrTitleText.textSize=Dim.getFontSize(26);ScrTitleText.textColor=black;ScrTitleText.letterSpacing=0.06f;ScrTitleText.allCaps=true;
		ScrTitleWhiteText=new TextStyle();ScrTitleWhiteText.typeface=Fonts.getMontRegular();ScrTitleWhiteText.textSize=Dim.getFontSize(26);ScrTitleWhiteText.textColor=white;ScrTitleWhiteText.letterSpacing=0.06f;ScrTitleWhiteText.allCaps=true;
		
		FirstScrBigText=new TextStyle();FirstScrBigText.typeface=Fonts.getMontLight();FirstScrBigText.textSize=Dim.getFontSize(38);FirstScrBigText.textColor=white;FirstScrBigText.letterSpacing=0f;FirstScrBigText.allCaps=false;
		// Only FirstScrLinkText, FirstScrLinkBlueText and WhiteLinkText set underline; every other
		// style leaves it at TextStyle's default.
		FirstScrLinkText=new TextStyle();FirstScrLinkText.typeface=Fonts.getMontLight();FirstScrLinkText.textSize=Dim.getFontSize(19);FirstScrLinkText.textColor=white;FirstScrLinkText.letterSpacing=0.07f;FirstScrLinkText.allCaps=false;FirstScrLinkText.underline=true;
		FirstScrLinkBlueText=new TextStyle();FirstScrLinkBlueText.typeface=Fonts.getMontLight();FirstScrLinkBlueText.textSize=Dim.getFontSize(19);FirstScrLinkBlueText.textColor=blue;FirstScrLinkBlueText.letterSpacing=0.07f;FirstScrLinkBlueText.allCaps=false;FirstScrLinkBlueText.underline=true;

		// The large button styles use the semibold typeface at size 25; the Smallest variants
		// below drop to the regular typeface at size 19 with no extra spacing.
		BtnBlackText=new TextStyle();BtnBlackText.typeface=Fonts.getMontSemibold();BtnBlackText.textSize=Dim.getFontSize(25);BtnBlackText.textColor=black;BtnBlackText.letterSpacing=0.07f;BtnBlackText.allCaps=true;
		BtnBlackSmallText=new TextStyle();BtnBlackSmallText.typeface=Fonts.getMontSemibold();BtnBlackSmallText.textSize=Dim.getFontSize(20);BtnBlackSmallText.textColor=black;BtnBlackSmallText.letterSpacing=0.07f;BtnBlackSmallText.allCaps=true;
		BtnBlackSmallestText=new TextStyle();BtnBlackSmallestText.typeface=Fonts.getMontRegular();BtnBlackSmallestText.textSize=Dim.getFontSize(19);BtnBlackSmallestText.textColor=black;BtnBlackSmallestText.letterSpacing=0f;BtnBlackSmallestText.allCaps=true;
		BtnWhiteText=new TextStyle();BtnWhiteText.typeface=Fonts.getMontSemibold();BtnWhiteText.textSize=Dim.getFontSize(25);BtnWhiteText.textColor=white;BtnWhiteText.letterSpacing=0.07f;BtnWhiteText.allCaps=true;
		BtnWhiteSmallestText=new TextStyle();BtnWhiteSmallestText.typeface=Fonts.getMontRegular();BtnWhiteSmallestText.textSize=Dim.getFontSize(19);BtnWhiteSmallestText.textColor=white;BtnWhiteSmallestText.letterSpacing=0f;BtnWhiteSmallestText.allCaps=true;

		InputText=new TextStyle();InputText.typeface=Fonts.getMontLight();InputText.textSize=Dim.getFontSize(30);InputText.textColor=black;InputText.letterSpacing=0f;InputText.allCaps=false;
		InputSmallerText=new TextStyle();InputSmallerText.typeface=Fonts.getMontLight();InputSmallerText.textSize=Dim.getFontSize(24);InputSmallerText.textColor=black;InputSmallerText.letterSpacing=0f;InputSmallerText.allCaps=false;
		
		WhiteLinkText=new TextStyle();WhiteLinkText.typeface=Fonts.getMontRegular();WhiteLinkText.textSize=Dim.getFontSize(21);WhiteLinkText.textColor=white;WhiteLinkText.letterSpacing=0.07f;WhiteLinkText.allCaps=false;WhiteLinkText.underline=true;
		// Unlike WhiteLinkText, this style does not set underline, though size, typeface and
		// spacing match.
		BlueLinkText=new TextStyle();BlueLinkText.typeface=Fonts.getMontRegular();BlueLinkText.textSize=Dim.getFontSize(21);BlueLinkText.textColor=blue;BlueLinkText.letterSpacing=0.07f;BlueLinkText.allCaps=false;
		// Has the widest letter spacing of all styles, 0.14.
		OptionText=new TextStyle();OptionText.typeface=Fonts.getMontRegular();OptionText.textSize=Dim.getFontSize(26);OptionText.textColor=white;OptionText.letterSpacing=0.14f;OptionText.allCaps=true;
		StepsWhiteText=new TextStyle();StepsWhiteText.typeface=Fonts.getMontSemibold();StepsWhiteText.textSize=Dim.getFontSize(27);StepsWhiteText.textColor=white;StepsWhiteText.letterSpacing=0f;StepsWhiteText.allCaps=false;
		StepsBlackText=new TextStyle();StepsBlackText.typeface=Fonts.getMontRegular();StepsBlackText.textSize=Dim.getFontSize(20);StepsBlackText.textColor=black;StepsBlackText.letterSpacing=0f;StepsBlackText.allCaps=false;

		WhiteSlimText=new TextStyle();WhiteSlimText.typeface=Fonts.getMontLight();WhiteSlimText.textSize=Dim.getFontSize(28);WhiteSlimText.textColor=white;WhiteSlimText.letterSpacing=0.05f;WhiteSlimText.allCaps=true;
		WhiteSlimAndSmallText=new TextStyle();WhiteSlimAndSmallText.typeface=Fonts.getMontLight();WhiteSlimAndSmallText.textSize=Dim.getFontSize(22);WhiteSlimAndSmallText.textColor=white;WhiteSlimAndSmallText.letterSpacing=0.05f;WhiteSlimAndSmallText.allCaps=true;
		// Uses the regular typeface at size 33, not a bold one.
		WhiteBoldText=new TextStyle();WhiteBoldText.typeface=Fonts.getMontRegular();WhiteBoldText.textSize=Dim.getFontSize(33);WhiteBoldText.textColor=white;WhiteBoldText.letterSpacing=0.07f;WhiteBoldText.allCaps=true;
		WhiteSmallBoldText=new TextStyle();WhiteSmallBoldText.typeface=Fonts.getMontSemibold();WhiteSmallBoldText.textSize=Dim.getFontSize(18);WhiteSmallBoldText.textColor=white;WhiteSmallBoldText.letterSpacing=0.04f;WhiteSmallBoldText.allCaps=true;

		// The UC variants copy their base style and change only allCaps to true.
		ListingNormalText=new TextStyle();ListingNormalText.typeface=Fonts.getMontLight();ListingNormalText.textSize=Dim.getFontSize(26);ListingNormalText.textColor=black;ListingNormalText.letterSpacing=0f;ListingNormalText.allCaps=false;
		ListingNormalUCText=new TextStyle();ListingNormalUCText.typeface=Fonts.getMontLight();ListingNormalUCText.textSize=Dim.getFontSize(26);ListingNormalUCText.textColor=black;ListingNormalUCText.letterSpacing=0f;ListingNormalUCText.allCaps=true;
		ListingBoldText=new TextStyle();ListingBoldText.typeface=Fonts.getMontRegular();ListingBoldText.textSize=Dim.getFontSize(28);ListingBoldText.textColor=black;ListingBoldText.letterSpacing=0.03f;ListingBoldText.allCaps=false;
		// The only style that takes Fonts.getMontBold.
		ListingBiggerBoldText=new TextStyle();ListingBiggerBoldText.typeface=Fonts.getMontBold();ListingBiggerBoldText.textSize=Dim.getFontSize(33);ListingBiggerBoldText.textColor=black;ListingBiggerBoldText.letterSpacing=0f;ListingBiggerBoldText.allCaps=false;
		ListingLightText=new TextStyle();ListingLightText.typeface=Fonts.getMontLight();ListingLightText.textSize=Dim.getFontSize(19);ListingLightText.textColor=black;ListingLightText.letterSpacing=0f;ListingLightText.allCaps=false;
		ListingLightUCText=new TextStyle();ListingLightUCText.typeface=Fonts.getMontLight();ListingLightUCText.textSize=Dim.getFontSize(19);ListingLightUCText.textColor=black;ListingLightUCText.letterSpacing=0f;ListingLightUCText.allCaps=true;

		// White light text at size 19, all caps, with 0.05 spacing.
		MenuText=new TextStyle();MenuText.typeface=Fonts.getMontLight();MenuText.textSize=Dim.getFontSize(19);MenuText.textColor=white;MenuText.letterSpacing=0.05f;MenuText.allCaps=true;
	}
	
}
