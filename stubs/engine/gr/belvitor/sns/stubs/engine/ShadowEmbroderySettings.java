package gr.belvitor.sns.stubs.engine;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import gr.belvitor.sns.eos.DialogBarEmbParam.EmbroderySettings;

/**
 * Engine stand-in for the editor's property page: its natives (the engine builds the page's parts)
 * answer null for now, so the editor opens without it. // TODO property page
 */
@Implements(EmbroderySettings.class)
public class ShadowEmbroderySettings extends ShadowLinearLayout {
}
