package com.belrorix.wifi;
