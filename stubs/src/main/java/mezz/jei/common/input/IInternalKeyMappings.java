// Stand-in for JEI's IInternalKeyMappings: the bookmark key.
package mezz.jei.common.input;

import mezz.jei.api.runtime.IJeiKeyMapping;

public interface IInternalKeyMappings {
    IJeiKeyMapping getBookmark();
}
