package com.ixvera.lightguideviewlib.position;

public class OnBottomPosCallback {}
