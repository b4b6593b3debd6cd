package com.ixdetro.AdvSDK.bean;

import java.io.Serializable;

/**
 * 第三方广告在某个广告位的配置 (PosBean.third). The app reads none of its fields yet.
 */
public class ThirdConfigBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
