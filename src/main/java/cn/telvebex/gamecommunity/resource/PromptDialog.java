/*
 * Describes a prompt dialog resource registered under the name "promptDialog", holding an action,
 * an icon, an icon key and a list of Param entries. getResourceClass supplies its factory and
 * per-key accessors. The "params" key is declared through ArrayAttribute with Param.class as its
 * element class.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;

import java.util.List;

public class PromptDialog extends Resource {
	private String mAction;
	private String mIcon;
	private String mIconKey;
	private List<Param> mParams;

	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(PromptDialog.class, "promptDialog") {

			@Override
			public Resource factory() {
				return new PromptDialog();
			}

		};
		rc.getAttributes().put("action", new StringAttribute() {

			@Override
			public String get(Resource instance) {
				PromptDialog promptDialog = (PromptDialog) instance;
				return promptDialog.mAction;
			}

			@Override
			public void set(Resource instance, String value) {
				PromptDialog promptDialog = (PromptDialog) instance;
				promptDialog.mAction = value;
			}
		});
		// The payload key is "ico", while the field and accessors use the name Icon.
		rc.getAttributes().put("ico", new StringAttribute() {

			@Override
			public String get(Resource instance) {
				PromptDialog promptDialog = (PromptDialog) instance;
				return promptDialog.mIcon;
			}

			@Override
			public void set(Resource instance, String value) {
				PromptDialog promptDialog = (PromptDialog) instance;
				promptDialog.mIcon = value;
			}
		});
		rc.getAttributes().put("iconKey", new StringAttribute() {

			@Override
			public String get(Resource instance) {
				PromptDialog promptDialog = (PromptDialog) instance;
				return promptDialog.mIconKey;
			}

			@Override
			public void set(Resource instance, String value) {
				PromptDialog promptDialog = (PromptDialog) instance;
				promptDialog.mIconKey = value;
			}
		});
		// ArrayAttribute is built with Param.class, tying the "params" entries to the Param
		// resource type.
		rc.getAttributes().put(
				"params",
				new ArrayAttribute(Param.class) {

					@Override
					public List<? extends Resource> get(Resource instance) {
						PromptDialog promptDialog = (PromptDialog) instance;
						return promptDialog.mParams;
					}

					@Override
					@SuppressWarnings("unchecked")
					public void set(Resource instance, List<?> value) {
						PromptDialog promptDialog = (PromptDialog) instance;
						// The cast to List<Param> is unchecked, so element types are not verified
						// here. A non-Param element would surface as a ClassCastException only
						// when it is later read as a Param.
						promptDialog.mParams = (List<Param>) value;
					}
				});
		return rc;
	}

	public String getAction() {
		return mAction;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getIconKey() {
		return mIconKey;
	}

	/**
	 * Returns the stored list itself, or null if neither the attribute setter nor setParams has
	 * assigned it.
	 */
	public List<Param> getParams() {
		return mParams;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setIcon(String icon) {
		mIcon = icon;
	}

	public void setIconKey(String iconKey) {
		mIconKey = iconKey;
	}

	public void setParams(List<Param> params) {
		mParams = params;
	}

}
