package com.zensato.themall;

/* holds the app's ads; ads are switched off (TheMallActivity.activateAds), so it holds none */
public class AdLoader {
}
