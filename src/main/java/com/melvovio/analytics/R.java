package com.melvovio.analytics;

public final class R
{

}
