// Stand-in for the Chartboost SDK's delegate type: ad services are not rebuilt here.
package com.chartboost.sdk;

public interface ChartboostDelegate {
}
