package com.ixvera.lightguideviewlib;

public class HighLight { public interface LightShape {} public static class ViewPosInfo {public android.graphics.RectF rectF;} public interface OnClickCallback {} public interface OnPosCallback {} }
