package com.lannolor.fantasydefense;

import android.graphics.Bitmap;
import com.lannolor.agave.MainLogic;
import com.lannolor.agave.net.IHttpListener;
import com.lannolor.agave.net.ISMSListener;
import com.lannolor.agave.system.log.ILoggerListener;
import com.lannolor.agave.system.sound.ISoundListener;
import com.lannolor.fantasydefense.shop.ShopGems;
import com.lannolor.fantasydefense.shop.ShopManager;
import com.lannolor.wrapper.ButtonControl;
import com.lannolor.wrapper.VirtualGood;
import com.lannolor.wrapper.WCommand;
import com.lannolor.wrapper.WrapperEventListener;
import com.lannolor.wrapper.WrapperMenuProvider;

import java.io.ByteArrayInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLogic extends MainLogic implements ISoundListener, ISMSListener, IHttpListener, ILoggerListener, WrapperEventListener, WrapperMenuProvider {
    private IGame game;
    private ShopManager shopManager;
    boolean showPopup;
    WCommand[] wCommands;
    int wMenuType;
    private String _message;

    public void createListMenu(String title, int[] iconsID, String[] labels, boolean forceNativeMenu, WCommand[] wcs) {
        Bitmap[] icons;
        // Each create method stores its commands so findCommand checks only the menu currently
        // shown.
        wCommands = wcs;
        if (forceNativeMenu) {
            // The native menu gets no icons, so iconsID is ignored here.
            Main.showListMenu(title, null, labels, forceNativeMenu, wcs);
        } else {
            if (iconsID != null) {
                icons = new Bitmap[iconsID.length];
            } else {
                icons = null;
            }
            if (icons != null) {
                // Map wrapper icon ids to the menu icon images
                for (int i = 0; i < icons.length; i++) {
                    try {
                        // Ids without a case leave a null entry, and a failed image load is logged
                        // and also leaves null, so the menu still opens with the remaining icons.
                        switch (iconsID[i]) {
                            case 0x03:
                                icons[i] = Image.createImage("/" +Resources.imgNames[121]+".png").getBitmap();
                                break;
                            case 0x04:
                                icons[i] = Image.createImage("/" +Resources.imgNames[122]+".png").getBitmap();
                                break;
                            case 0x08:
                                icons[i] = Image.createImage("/" +Resources.imgNames[125]+".png").getBitmap();
                                break;
                            case 0x09:
                                icons[i] = Image.createImage("/" +Resources.imgNames[123]+".png").getBitmap();
                                break;
                            case 0x0a:
                                icons[i] = Image.createImage("/" +Resources.imgNames[124]+".png").getBitmap();
                                break;
                            case 0x0b:
                                icons[i] = Image.createImage("/" +Resources.imgNames[120]+".png").getBitmap();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Main.showListMenu(title, icons, labels, forceNativeMenu, wcs);
        }
    }

    public void createTextMenu(String title, ButtonControl bc, WCommand[] wcs) {
        wCommands = wcs;
        for (int i = 0; i < wcs.length; i++)
            System.out.println("wcs[" + i + "]: " + wcs[i].id);
        Main.showTextMenu(title, bc, wcs);

    }

    public void createLeaderboard(String title, int size, String[] ranks, String[] nicknames, String[] scores, WCommand[] wcs) {
        System.out.println("createLeaderboard");
        wCommands = wcs;
        Main.showLeaderboards(title, size, ranks, nicknames, scores, wcs);
    }

    public void createRecommendMenu(String titleString, String numberFieldLabel, String smsText, WCommand[] wcs, String param) {
        System.out.println("createRecommendMenu");
        wCommands = wcs;
        Main.showRecommendMenu(titleString, numberFieldLabel, smsText, wcs, param);
    }

    public void createUserForm(String title, String[] fieldNames, String[] fieldValues, int[] fieldTypes, WCommand[] wcs, String[] extras) {
        System.out.println("createUserForm");
        wCommands = wcs;
         Main.showProfileMenu(title, fieldNames, fieldValues, fieldTypes, wcs, extras);
    }

    public void commandAction(int commandType) {
        System.out.println("commandAction: " + commandType);

        // Only command 0x03 while wMenuType is 6 acts here; every other combination is just
        // logged.
        switch (commandType) {
            case 0x03:
                switch (wMenuType) {
                    case 6:

                        Main.changeView("nextView", 0);
                        break;
                }
                break;
        }
    }

    public void createProgressBar(String message, WCommand[] wcs) {
        System.out.println("createProgressBar");
        Main.showProgressBar(message);
        wCommands = wcs;
    }

    public void updateProgressBar(int progress) {

    }

    public void showPopup(String title, String message, WCommand[] wcs) {
        System.out.println("showPopup");
        Main.showPopup(title, message, wcs);
        wCommands = wcs;
    }

    public boolean goToURL(String url) {
        System.out.println("goToUrl: " + url);
        boolean goToUrl = false;
        try {
            // Returns false when no connection can be opened for the URL instead of passing the
            // exception on.
            goToUrl = super.goToUrl(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        return goToUrl;
    }

    public boolean acceptRewardForAuthorization() {
        // Always declines the reward for authorization.
        return false;
    }


    public void smsNotify(int status) {
        System.out.println("smsNotify");


        // The order of checks matters. Game state 26 and 18 take precedence over a pending shop
        // SMS, and only an SMS outside all three contexts reaches the score branches.
        if (getGameState() == 26) {
            if (status == 1)
                Main.showSmsSentPopup("SMS has been sent", "OK");
            else
                Main.showSmsSentPopup("Error sending sms", "OK");

        } else if (getGameState() == 18) {

            ((GameTemplate) game).onSmsSent(status);
        } else if (ShopGems.smsSending) {
            shopManager.getShopGems().onSmsSent(status);

        } else if (status == 1) {

            ((GameTemplate) game).sendingScore = false;

        } else {

            // Only a failed SMS outside the other contexts sets this message and switches state.
            _message = strings[290];

            changeState(21, 104, 0, false);


        }
    }


    /**
     * Returns false when no menu has registered commands yet or the array is empty.
     */
    public boolean findCommand(int wcommand) {
        if (wCommands != null && wCommands.length > 0) {
            for (int i = 0; i < wCommands.length; i++) {
                if (wCommands[i].id == wcommand)
                    return true;
            }
        }
        return false;
    }

    public boolean findValue(int[] tab, int v) {
        if (tab != null && tab.length > 0) {
            for (int i = 0; i < tab.length; i++) {
                if (tab[i] == v)
                    return true;
            }
        }
        return false;
    }

    private void drawWrapperMenu(Graphics g) {

    }

    /**
     * Returns null if the Base64 text cannot be decoded or is not a valid image.
     */
    public static Image getImageFromString(String s) {
        Image img = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(com.lannolor.wrapper.Utils.decodeBase64(s));
            img = Image.createImage(bis);
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Scales each colour channel by the given percentage and returns an opaque copy.
     */
    public static Image createGrayImage(Image img, int percentage) {
        // Percentage should stay within 0–100. Integer division truncates, so a channel of 255 at
        // 50% gives 127. Above 100 a channel can pass 255 and carry into the next channel's bits.
        int[] imgTab = new int[img.getWidth() * img.getHeight()];
        img.getRGB(imgTab, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < imgTab.length; i++) {

            int red = (imgTab[i] & 0xff0000) >> 16;
            int green = (imgTab[i] & 0xff00) >> 8;
            int blue = (imgTab[i] & 0xff);

            red = (red * percentage / 100) << 16;
            green = (green * percentage / 100) << 8;
            blue = (blue * percentage / 100);
            // Alpha is not carried over: 0xff000000 makes every pixel fully opaque, matching the
            // false processAlpha flag passed below.
            imgTab[i] = 0xff000000 + red + green + blue;
        }
        return Image.createRGBImage(imgTab, img.getWidth(),
                img.getHeight(), false);
    }

    private static interface IComparable {

        public int compare(VirtualGood obj1, VirtualGood obj2);
    }

}
